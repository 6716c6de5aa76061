package app.ui

import android.app.DatePickerDialog
import android.content.Context
import app.article.ArticleAssetFetcher
import app.article.ArticleAssetRequest
import app.collab.CollabViewModel
import app.collab.EnableStateCoroutine
import app.collab.RejectJoinRequestJob
import app.expense.ui.CategoryLedgerJob
import app.expense.ui.DateSelection
import app.expense.ui.DateSetListener
import app.expense.ui.ExpenseCallback
import app.expense.ui.ExpenseDraftModel
import app.expense.ui.ExpenseEntry
import app.expense.ui.ExpenseEntryEditor
import app.expense.ui.ExpenseEntryModel
import app.expense.ui.ExpenseSaveCoroutine
import app.expense.ui.ExpenseSelectionHandler
import app.expense.ui.ExpenseSyncJob
import app.expense.ui.LoadExpenseCoroutine
import app.expense.ui.RetireCoroutine
import app.ledger.ui.LedgerUiHelpers
import app.model.SheetMode
import app.model.SheetTarget
import app.reminder.CancelReminderTask
import app.reminder.ReminderViewModel
import app.reminder.ReservationItemState
import app.reminder.ReservationQueryTask
import app.jalvenor.LinkedCanvasNavigation
import app.jalvenor.PendingRequest
import app.jalvenor.JalvenorLinkedTripFocus
import app.jalvenor.JalvenorViewModel
import app.jalvenor.StateLambda
import app.sheet.ItemSheetModel
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpArticleAssetBytes
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpJoinRequest
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpReminderItem
import com.ixtanor.core.shared.XpJalvenorTripLink
import com.ixtanor.core.shared.XpTripItem
import java.security.cert.X509Certificate
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/** Several parameterless callbacks in one class; [caseIndex] selects which one runs. */
class TripActions(
    val receiver: Any?,
    val argument: Any?,
    val argument2: Any?,
    val caseIndex: Int,
) : () -> Any? {
    /**
     * Every branch casts receiver, argument and argument2 to the types it expects, so a caseIndex
     * paired with the wrong values fails with ClassCastException when invoked, not when
     * constructed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        // Cases 7 to 11 and 13 are in src/main/java/app/ui/TripActions.kt.
        0 -> {
            val tag = (argument as H0.e_2).a as H0.n_2
            val interaction = (argument2 as z0.c0_2)
            (receiver as n1_2)
            when (tag) {
                is H0.m_2 -> try {
                    // An IllegalArgumentException from the interaction is swallowed, so this
                    // callback still returns Unit.
                    interaction.a(tag.a)
                } catch (_: IllegalArgumentException) {
                }

                is H0.l_2 -> tag.c?.a(tag)
            }
            Unit
        }
        1 -> {
            val vm = (receiver as J.v4_2)
            // Launches only when vm.b.d accepts Hidden. The completion handler then calls
            // argument2 whether the job finished, failed or was cancelled.
            if (vm.b.d.invoke(J.w4.Hidden) as Boolean) {
                (argument as CoroutineScope)
                    .launch(block = J.K2_2(vm, null))
                    .invokeOnCompletion(J.L2_2(vm, argument2 as () -> Any?, 0))
            }
            Unit
        }
        2 -> {
            val vm = (receiver as J.v4_2)
            if (vm.b.d.invoke(J.w4.Expanded) as Boolean) {
                val v4 = argument2 as J.v4_2
                (argument as CoroutineScope).launch(block = J.R2_2(v4, null))
            }
            // Returns true even when the Expanded check fails and nothing is launched.
            true
        }
        3 -> {
            val tx = (receiver as V1.i_2)
            val snapshot = tx.d
            // Fails before touching any snapshot entry once the snapshot is closed.
            if (snapshot.e) {
                throw IllegalStateException("snapshot is closed")
            }
            val rootDir = snapshot.d.c[1] as e4.x_2
            val page = argument as V1.j_2
            val cacheKey = (argument2 as ArticleAssetFetcher).request.cacheKey()
            val file = U1.o_2(rootDir, page.a, cacheKey, tx)
            // The result is always labelled image/jpeg from DISK, whatever the file holds.
            X1.m_2(file, "image/jpeg", U1.f_2.DISK)
        }
        4 -> {
            val ref = (argument as ArticleAssetFetcher).request.cacheKey()
            val page = (receiver as V1.j_2)
            // Null means there was no entry to write into. Unit means both writes completed.
            val old = page.a(ref)
            if (old != null) {
                val ref = old.a
                val bytes = (argument2 as ByteArray)
                try {
                    // Bytes go to ref.b(1) and the current time in milliseconds to ref.b(0).
                    a1.g_2.g(page.a.h(ref.b(1))).use { it.b(bytes) }
                    a1.g_2.g(page.a.h(ref.b(0))).use { cleanup ->
                        cleanup.w(System.currentTimeMillis().toString())
                    }
                    // ref.a(true) is reached only after both writes succeed. Any failure reports
                    // ref.a(false) and then rethrows.
                    ref.a(true)
                } catch (t: Throwable) {
                    ref.a(false)
                    throw t
                }
                Unit
            } else {
                null
            }
        }
        5 -> {
            // Identity fields come from the request. The mime type is taken from argument and the
            // payload from argument2.
            XpArticleAssetBytes().also { b ->
                val a = receiver as ArticleAssetRequest
                b.source = a.source.copy()
                b.revision = a.revision
                b.assetId = a.assetId
                b.mime = argument as String
                b.bytes = argument2 as ByteArray
            }
        }
        6 -> {
            (argument2 as N.b0_2).setValue(null)
            (receiver as a3.j0_2).x(null)
            (argument as x1.A_2).l()
            Unit
        }
        12 -> {
            (argument2 as N.b0_2).setValue(null)
            (receiver as JalvenorViewModel).resolve(argument as PendingRequest)
            Unit
        }
        14 -> {
            val cleaner = (receiver as R3.g_2).b
            var chain = argument as List<*>
            // Without b the chain passes through unchanged. Every element must be an
            // X509Certificate, or the map throws.
            if (cleaner != null) {
                chain = cleaner.i(argument2 as String, chain)
            }
            chain.map { it as X509Certificate }
        }
        15 -> {
            (receiver as CoroutineScope).launch(
                block = EnableStateCoroutine(
                    argument as CollabViewModel,
                    argument2 as N.b0_2,
                    null,
                ),
            )
            Unit
        }
        16 -> {
            (receiver as CoroutineScope).launch(
                block = RejectJoinRequestJob(
                    argument as CollabViewModel,
                    argument2 as XpJoinRequest,
                    null,
                ),
            )
            Unit
        }
        17 -> {
            (receiver as CoroutineScope).launch(
                block = ExpenseSaveCoroutine(
                    argument as ExpenseDraftModel,
                    argument2 as String,
                    null,
                ),
            )
            Unit
        }
        18 -> {
            val vm = receiver as ExpenseDraftModel
            // While the draft is busy nothing is launched, so a second tap does not start another
            // ledger job.
            if (!vm.isBusy()) {
                (argument as CoroutineScope).launch(
                    block = CategoryLedgerJob(vm, argument2 as XpLedgerCategory, null),
                )
            }
            Unit
        }
        19 -> {
            val form = (receiver as ExpenseDraftModel).currentDraft()
            val current = form.expenseDate ?: LedgerUiHelpers.todayDateText()
            // Non-numeric pieces are dropped. Any text that does not give exactly three numbers
            // falls back to today from Calendar.
            val parts = current.split("-").mapNotNull { it.toIntOrNull() }
            val parsed = if (parts.size == 3) {
                Triple(parts[0], parts[1], parts[2])
            } else {
                val calendar = Calendar.getInstance()
                Triple(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                )
            }
            val (year, month, day) = parsed
            // The parsed numbers are not range-checked before reaching the dialog.
            DatePickerDialog(
                argument as Context,
                DateSetListener(argument2 as DateSelection),
                year,
                month - 1,
                day,
            ).show()
            Unit
        }
        20 -> {
            (argument2 as N.b0_2).setValue(false)
            (receiver as ExpenseCallback).invoke()
            (argument as ExpenseCallback).invoke()
            Unit
        }
        21 -> {
            (receiver as CoroutineScope).launch(
                block = ExpenseSyncJob(argument as ExpenseSelectionHandler, argument2 as ExpenseCallback, null),
            )
            Unit
        }
        22 -> {
            (receiver as CoroutineScope).launch(
                block = LoadExpenseCoroutine(argument as ExpenseEntryModel, argument2 as ExpenseEntry, null),
            )
            Unit
        }
        23 -> {
            (receiver as CoroutineScope).launch(
                block = RetireCoroutine(argument as ExpenseEntryEditor, argument2 as ExpenseEntry, null),
            )
            Unit
        }
        24 -> {
            val pagerState = receiver as N.f0_2
            // 1..<4 covers 1, 2 and 3 only.
            if (pagerState.e() in 1..<4) {
                Z3.d_2.v(0, pagerState)
            }
            (argument as N.b0_2).setValue(null)
            (argument2 as N.b0_2).setValue(true)
            Unit
        }
        // Unlike case 14, this throws a NullPointerException when b is null.
        25 -> (receiver as R3.g_2).b!!.let { store ->
            store.i(
                (argument2 as R3.a_2).h.d,
                (argument as R3.n_2).a(),
            )
        }
        26 -> {
            (receiver as CoroutineScope).launch(
                block = ReservationQueryTask(
                    argument as ReminderViewModel,
                    argument2 as ReservationItemState,
                    null,
                ),
            )
            Unit
        }
        27 -> {
            (receiver as CoroutineScope).launch(
                block = CancelReminderTask(
                    argument as ReminderViewModel,
                    argument2 as XpReminderItem,
                    null,
                ),
            )
            Unit
        }
        28 -> {
            val viewModel = (receiver as ItemSheetModel)
            // mode is compared by identity and target by equals. isValid runs only when both
            // match.
            viewModel.mode === (argument as SheetMode?) &&
                viewModel.target() == (argument2 as SheetTarget?) &&
                viewModel.isValid(null)
        }
        else -> {
            // Every caseIndex not listed above, negative ones included, ends here.
            val item = (argument as N.b0_2)
            val changeHandler = StateLambda(item, 5)
            (receiver as ItemSheetModel).apply {
                onChange = changeHandler
                updateAction = J.o_2(argument2 as N.b0_2, 21)
            }
            Unit
        }
    }
}
