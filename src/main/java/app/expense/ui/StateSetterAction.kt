/*
 * Casts the untyped value by mode. Mode 0 stores it as an integer dialog state, and any other mode
 * stores it as the selected category. A value of the wrong type throws a cast exception.
 */
package app.expense.ui

class StateSetterAction(private val switchCase: Int, private val viewModel: LedgerViewModel) {
    operator fun invoke(o: Any) {
        when (switchCase) {
            0 -> viewModel.dialogState.value = (o as Number).toInt()
            else -> viewModel.selectedCategory.value = o as CategoryOption
        }
    }
}
