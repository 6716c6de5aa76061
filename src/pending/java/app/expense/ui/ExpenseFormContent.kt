package app.expense.ui

import J.Q3_2
import J.k5
import J.r5
import J.t5
import app.ledger.ui.LedgerUiHelpers

/**
 * Draws the expense form column inside the scaffold padding.
 */
class ExpenseFormContent(
    @JvmField val state: ExpenseFormModel,
    @JvmField val group: List<*>,
    @JvmField val reportEditable: Boolean,
    @JvmField val debugScope: N.b0_2,
    @JvmField val saving: N3.d_2,
    @JvmField val openConnection: N.b0_2,
    @JvmField val tabState: N.b0_2,
    @JvmField val currenciesState: N.b0_2,
    @JvmField val historyState: N.b0_2,
    @JvmField val scale: N.b0_2,
    @JvmField val processScope: N.b0_2,
    @JvmField val tab: N.b0_2,
    @JvmField val detailState: N.b0_2,
    @JvmField val shouldOverwriteDate: N.b0_2,
) : kotlin.jvm.internal.m_2(3), z3.f_2 {
    /**
     * Takes the scaffold padding, the composer and a changed bitmask, and always returns Unit.
     */
    override fun e(o: Any?, o1: Any?, o2: Any?): Any {
        val padding = o as t.h0_2
        val composer = o1 as N.p_2
        val changed = (o2 as Number).toInt()
        // If the low bits 0xe are zero, 4 or 2 is ORed in from composer.f(padding). For example,
        // changed 16 with f false gives 18, and 18 and 0x5b is 18, so the column is skipped when
        // composer.B() also holds.
        if (((if ((changed and 0xe) == 0) changed or (if (composer.f(padding)) 4 else 2) else changed) and 0x5b) == 18 &&
            composer.B()
        ) {
            composer.Q()
        } else {
            val modifier = Z.n_2.a
            // The padding modifier is built first and the 16f value is applied on the outside of
            // that chain, so both insets add up.
            val columnModifier = androidx.compose.foundation.layout.c_2.l(
                a1.d_2.F(
                    androidx.compose.foundation.layout.c_2.i(androidx.compose.foundation.layout.d_2.c, padding),
                    a1.d_2.z(composer),
                ),
                16f,
                0.0f,
                2,
            )
            val measurePolicy = t.r_2.a(t.k_2.g(12f), Z.b_2.p, composer, 6)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materialized = Z.a_2.c(composer, columnModifier)
            // Emits the layout node of the form column.
            val constructor = y0.j_2.b
            composer.a0()
            // composer.O_3 chooses between building the node from the constructor and the j0 path,
            // and the same flag also forces the hash write below.
            if (composer.O_3) {
                composer.l(constructor)
            } else {
                composer.j0()
            }
            N.d_2.Z(composer, measurePolicy, y0.j_2.f)
            N.d_2.Z(composer, localMap, y0.j_2.e)
            val setCompositeKeyHash = y0.j_2.g
            // The composite key hash is written on the O_3 path, or whenever the stored value
            // differs from composer.P.
            if (composer.O_3 || composer.L() != compositeKeyHash) {
                m.c_2.j(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            N.d_2.Z(composer, materialized, y0.j_2.d)
            val model = state
            val error = model.error.value as String?
            composer.W(303669717)
            // A null error draws nothing, and a shown error is tagged expense.error.
            if (error != null) {
                val style = (composer.k(t5.a) as r5).l
                val color = (composer.k(J.e0_2.a) as J.b0_2).w
                k5.b(
                    error, androidx.compose.ui.platform.a_2.a(modifier, "expense.error"), color, 0L, null, 0L, null, 0L, 0,
                    false, 0, 0, null, style, composer, 48, 0, 65528,
                )
            }
            composer.p(false)
            composer.W(303669997)
            // Empty info text draws nothing.
            if (model.infoText().length > 0) {
                val text = model.infoText()
                val style = (composer.k(t5.a) as r5).l
                k5.b(
                    text, null, (composer.k(J.e0_2.a) as J.b0_2).j, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, style,
                    composer, 0, 0, 65530,
                )
            }
            composer.p(false)
            val firstState = debugScope
            val firstValue = firstState.value as String
            val secondState = openConnection
            val scope = saving
            // Field updates carry a variant index: 0 for this field, and 1 and 2 for the left and
            // right fields of the pair.
            LedgerUiHelpers.showTextField(model, firstValue, ExpenseFieldUpdate(model, scope, secondState, firstState, 0), composer, 8)
            LedgerUiHelpers.showItemList(model, group, composer, 72)
            val leftState = tabState
            val leftValue = leftState.value as String
            val rightState = currenciesState
            val rightValue = rightState.value as String
            val leftUpdate = ExpenseFieldUpdate(model, scope, historyState, leftState, 1)
            val rightUpdate = ExpenseFieldUpdate(model, scope, scale, rightState, 2)
            val firstAction = ExpenseFieldAction(model, scope, 0)
            val secondAction = ExpenseFieldAction(model, scope, 1)
            LedgerUiHelpers.showTextFieldPair(
                model, leftValue, rightValue, reportEditable, leftUpdate, rightUpdate, firstAction, secondAction,
                composer, 8,
            )
            LedgerUiHelpers.showExpensePayers(model, composer, 8)
            val readOnly = model.isReadOnly()
            val empty = N.l_2.a
            // Editable expenses get the payers and shares editor with two stored callbacks, and
            // read-only ones get the preview.
            if (!readOnly) {
                composer.W(303671929)
                composer.W(303672015)
                // The callback is built only while the slot still holds the empty marker N.l_2.a,
                // then stored with g0 and reused on later passes.
                var firstCached: Any? = composer.L()
                if (firstCached === empty) {
                    firstCached = S2.B_2(processScope, 14)
                    composer.g0(firstCached)
                }
                val firstCallback = firstCached as z3.a_2
                // The second callback follows the same build-once rule, with its slot read through
                // A.i0_2.i.
                var secondCached: Any? = A.i0_2.i(303672077, composer, false)
                if (secondCached === empty) {
                    secondCached = S2.B_2(tab, 15)
                    composer.g0(secondCached)
                }
                val secondCallback = secondCached as z3.a_2
                composer.p(false)
                LedgerUiHelpers.showPayersAndSharesEditor(model, firstCallback, secondCallback, composer, 440)
                composer.p(false)
            } else {
                composer.W(303672171)
                LedgerUiHelpers.showPayersAndSharesPreview(model, composer, 8)
                composer.p(false)
            }
            composer.W(303672305)
            var ocrCached: Any? = composer.L()
            if (ocrCached === empty) {
                ocrCached = S2.B_2(detailState, 16)
                composer.g0(ocrCached)
            }
            val ocrCallback = ocrCached as z3.a_2
            composer.p(false)
            LedgerUiHelpers.showOcrSection(model, ocrCallback, composer, 56)
            composer.W(303672365)
            // The delete button only shows for a saved expense that can still be edited.
            if (model.draft().expenseId != null && !model.isReadOnly()) {
                composer.W(303672489)
                var deleteCached: Any? = composer.L()
                if (deleteCached === empty) {
                    deleteCached = S2.B_2(shouldOverwriteDate, 13)
                    composer.g0(deleteCached)
                }
                val onDelete = deleteCached as z3.a_2
                composer.p(false)
                Q3_2.i(
                    onDelete,
                    androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.d_2.d(modifier, 1.0f),
                        "expense.delete",
                    ),
                    false, null, null, null, ExpenseFormSingletons.deleteButtonLabel, composer, 805306422, 508,
                )
            }
            composer.p(false)
            // The 24f element closes the column whether or not the delete button shows.
            t.c_2.b(composer, androidx.compose.foundation.layout.d_2.h(modifier, 24f, 0.0f, 2))
            // p(true) closes the node opened above, after every earlier W has been matched by
            // p(false).
            composer.p(true)
        }
        return Unit
    }
}
