package app.expense.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Content lambdas of the expense editor that capture nothing. */
object ExpenseComposableSingletons {
    val deleteConfirmContent: @Composable RowScope.() -> Unit = { ButtonLabelLambda.SecondErrorLabel(this) }
}
