/*
 * Callback that passes 1 to target when which is 0, and 2 for any other value of which.
 */
package app.expense.ui

class TabSelector(
    private val which: Int,
    private val target: IntCallback
) : () -> Unit {
    override fun invoke() {
        target(if (which == 0) 1 else 2)
    }
}
