/*
 * Renders one of four fixed button labels inside a RowScope, picked by an integer variant, and the
 * companion object holds one prebuilt instance for each of the variants 0 to 3.
 */
package app.expense.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.icons.ExpenseScreen

internal class ButtonLabelLambda(
  private val `variant`: Int,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // Variants 0 and 2 draw the same resource string in the theme's error color, and variant 1
    // puts a 16 dp icon and a 4 dp gap before its text. Any other value, such as 3, falls to the
    // plain text branch.
    when (variant) {
      0 -> Text(
        text = stringResource(2131624165),
        color = MaterialTheme.colorScheme.error,
      )
      1 -> { 
        Icon(modifier = Modifier.size(16.dp), imageVector = ExpenseScreen.addIcon, contentDescription = null)
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(2131624191))
      }
      2 -> Text(
        text = stringResource(2131624165),
        color = MaterialTheme.colorScheme.error,
      )
      else -> Text(stringResource(2131624145))
    }
  }

  companion object {
    val ErrorLabel = ButtonLabelLambda(0)
    val AddLabel = ButtonLabelLambda(1)
    val SecondErrorLabel = ButtonLabelLambda(2)
    val PlainLabel = ButtonLabelLambda(3)
  }
}
