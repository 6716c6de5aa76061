/*
 * A shared no-argument callback that does nothing when invoked.
 */
package account.session

object UnitFunction : () -> Unit {
    override fun invoke() {}
}
