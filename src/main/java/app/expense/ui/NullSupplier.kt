/*
 * A supplier that returns an empty list on every call and holds no state.
 */
package app.expense.ui

object NullSupplier : () -> List<Nothing> {
    override fun invoke(): List<Nothing> = emptyList()
}
