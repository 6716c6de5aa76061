package app.expense.ui

import J.X3_2

/**
 * Builds the expense screen scaffold with its top bar and form content.
 */
class ExpenseScreenContent(
    @JvmField val cornerRadius: ExpenseFormModel,
    @JvmField val location: ExpenseDoneCallback,
    @JvmField val onClick: N.b0_2,
    @JvmField val detailState: N3.d_2,
    @JvmField val navigator: N.x0_2,
    @JvmField val switchState: List<*>,
    @JvmField val injectView: Boolean,
    @JvmField val containerOffset: N.b0_2,
    @JvmField val scrollState: N.b0_2,
    @JvmField val kotlinx: N.b0_2,
    @JvmField val scale: N.b0_2,
    @JvmField val rotation: N.b0_2,
    @JvmField val value: N.b0_2,
    @JvmField val processScope: N.b0_2,
    @JvmField val tab: N.b0_2,
    @JvmField val ocrState: N.b0_2,
    @JvmField val shouldOverwriteDate: N.b0_2,
) : kotlin.jvm.internal.m_2(2), z3.e_2 {
    /**
     * The body is skipped when the changed bits masked with 0xb equal 2 and composer.B() holds.
     */
    override fun invoke(o: Any?, o1: Any?): Any {
        val composer = o as N.p_2
        if (((o1 as Number).toInt() and 0xb) == 2 && composer.B()) {
            composer.Q()
        } else {
            // The top bar gets the model, the done callback, the click state, the saving scope and
            // the navigator.
            val topBar = V.b_2.c(
                1268334081,
                composer,
                ExpenseTopBarContent(cornerRadius, location, onClick, detailState, navigator),
            )
            // The form receives the same model and saving scope as the top bar, and the remaining
            // states are passed through in order.
            X3_2.a(
                null, topBar, null, null, null, 0, 0L, 0L, null,
                V.b_2.c(
                    400540374,
                    composer,
                    ExpenseFormContent(
                        cornerRadius, switchState, injectView, containerOffset, detailState, scrollState, kotlinx,
                        scale, rotation, value, processScope, tab, ocrState, shouldOverwriteDate,
                    ),
                ),
                composer, 805306416, 509,
            )
        }
        return Unit
    }
}
