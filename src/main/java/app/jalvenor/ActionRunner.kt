/*
 * Wraps an action as a callable object; every variant value just runs the action unchanged.
 */
package app.jalvenor

class ActionRunner(
    val action: () -> Unit,
    val variant: Int,
) : () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> action()
            else -> action()
        }
    }
}
