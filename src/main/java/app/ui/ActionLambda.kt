/*
 * Packs one UI callback into a single Function0: the four untyped slots hold what that callback
 * captured, and tag picks the branch that reads them. Each branch casts the slots to the types it
 * needs, so a tag built with the wrong arguments fails with ClassCastException only when invoked.
 * The branches here change a canvas through CanvasDetailViewModel, reset dialog state, start a
 * photo capture into the app cache and copy a ledger settlement summary to the clipboard. Every
 * branch returns Unit.
 */
package app.ui

import java.io.File
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.LedgerFormat
import androidx.core.content.FileProvider
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.platform.ClipboardManager
import androidx.activity.compose.ManagedActivityResultLauncher
import android.net.Uri
import android.content.Context
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.StopLinkRemovalJob
import androidx.lifecycle.viewModelScope
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.XpCanvasListItem
import kotlinx.coroutines.launch
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpEdit
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineStart

@OptIn(ExperimentalMaterial3Api::class)
class ActionLambda(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val tag: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (tag) {
            8 -> {
                // Each guard returns without side effects. A link is made only for a picked trip
                // not linked yet, offered for the stop whose picker is open, and only while no
                // link or unlink runs.
                val item = (first as MutableState<XpCanvasListItem?>).value ?: return Unit
                if ((second as Set<String?>).contains(item.id)) return Unit
                val occurrenceId = (third as String?) ?: return Unit
                val vm = fourth as CanvasDetailViewModel
                val stop = vm.findStop(occurrenceId) ?: return Unit
                val id = item.id
                if (id == null || id.isBlank()) return Unit
                if (!vm.canEditStop(stop)) return Unit
                if (item.kind != ContentKind.TRIP || vm.isLinking()) return Unit
                if (vm.stopTripsOccurrenceId != occurrenceId) return Unit
                // The job starts only when the picked id is among the rows currently held in
                // rowsState; otherwise nothing changes, and any earlier error stays shown.
                val rows = vm.rowsState.value
                if (rows.any { it.id == id }) {
                    // stopTripsSeq is read before setLinking and the launch, so the job gets the
                    // generation current at tap time; the job handle is kept in linkJob.
                    val linkGeneration = vm.stopTripsSeq
                    vm.setLinking(true)
                    vm.setStopTripsError(null)
                    vm.linkJob = vm.viewModelScope.launch { StopLinkRemovalJob(vm, occurrenceId, id, linkGeneration, stop)() }
                }
                return Unit
            }
            9 -> {
                (second as MutableState<Any?>).value = null
                val days = (first as XpCanvas?)?.days
                if (days != null) {
                    // singleOrNull yields null both when no day has this id and when several do,
                    // and in either case no edit is submitted.
                    val day = days.singleOrNull { it.dayId == third as String? }
                    if (day != null) {
                        val edit = XpEdit(11)
                        edit.dayIndex = day.index
                        (fourth as CanvasDetailViewModel).submit(edit)
                    }
                }
                return Unit
            }
            10 -> {
                (first as MutableState<Any?>).value = null
                (second as MutableState<Any?>).value = null
                (third as MutableState<Boolean>).value = false
                (fourth as MutableState<Boolean>).value = true
                return Unit
            }
            11 -> {
                val showDatePicker = fourth as MutableState<Boolean>
                showDatePicker.value = false
                // The picker is hidden before this check, so it closes even when the user
                // confirmed without choosing a date.
                val selectedDate = (first as DatePickerState).selectedDateMillis ?: return Unit
                // Material3 date pickers report the chosen day as UTC midnight, so reading it in
                // UTC keeps the calendar day that was tapped; toString gives the ISO yyyy-MM-dd
                // form.
                val plainDate = Instant.ofEpochMilli(selectedDate).atZone(ZoneId.of("UTC")).toLocalDate().toString()
                // Picking the date already held in second submits nothing.
                if (plainDate == second as String?) return Unit
                val edit = XpEdit(4)
                edit.stringValue = plainDate
                (third as CanvasDetailViewModel).submitEdit(edit, null, CoroutineStart.DEFAULT, null, null)
                return Unit
            }
            16 -> {
                (third as MutableState<Boolean>).value = false
                val context = first as Context
                // The current time in the name gives each capture its own file in the cache
                // directory.
                val file = File(context.cacheDir, "ocr-" + System.currentTimeMillis() + ".jpg")
                (fourth as MutableState<File?>).value = file
                // The authority must match a FileProvider declared in the manifest, and the file's
                // folder must be in its paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                (second as ManagedActivityResultLauncher<Uri, Boolean>).launch(uri)
                return Unit
            }
            19 -> {
                val context = second as Context
                val nameOf = fourth as PersonNameLookup
                // The text is a header, then per settlement a currency line, one line per transfer
                // and one per balance; each ends with a newline, and the final trim drops the last
                // one.
                val builder = StringBuilder(context.getString(R.string.ledger_settle_share_header))
                builder.append('\n')
                for (settlement in (third as XpLedger).settlement) {
                    // A null currency still writes a line, which is then empty.
                    builder.append(settlement.currency ?: "")
                    builder.append('\n')
                    for (transfer in settlement.transfers) {
                        builder.append(context.getString(R.string.ledger_settle_share_transfer, nameOf(transfer.from), nameOf(transfer.to), LedgerFormat.money(transfer.cents, settlement.currency)))
                        builder.append('\n')
                    }
                    for (balance in settlement.balances) {
                        // Zero counts as "has". For -1250 cents the "pays" string is used and the
                        // amount shown is money(1250, currency), since the sign is carried by the
                        // wording.
                        val resId = if (balance.cents >= 0L) R.string.ledger_settle_share_has else R.string.ledger_settle_share_pays
                        val line = context.getString(resId)
                        builder.append(context.getString(R.string.ledger_settle_share_balance, nameOf(balance.personId), line, LedgerFormat.money(Math.abs(balance.cents), settlement.currency)))
                        builder.append('\n')
                    }
                }
                (first as ClipboardManager).setText(AnnotatedString(builder.toString().trim()))
                return Unit
            }
            else -> throw IllegalStateException("tag $tag is in the pending part of this class")
        }
    }
}
