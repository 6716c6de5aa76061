package app.expense.ui

/**
 * Hides the dialog flag and launches the media picker request.
 */
class ExpenseResetAction(
    @JvmField val mainDispatcher: c.j_2,
    @JvmField val detailState: N.b0_2,
    @JvmField val block: Int,
) : kotlin.jvm.internal.m_2(0), z3.a_2 {
    override fun invoke(): Any {
        // Both variants clear the flag before the request is built and handed to mainDispatcher.H.
        when (block) {
            0 -> {
                detailState.value = false
                val request = app.canvas.P_2.m()
                mainDispatcher.H(request)
                return Unit
            }
            else -> {
                detailState.value = false
                val request = app.canvas.P_2.m()
                mainDispatcher.H(request)
                return Unit
            }
        }
    }
}
