/*
 * Places a summary column and a footer column side by side when the available width allows, and
 * otherwise stacks them at full width. Both layouts pass the same inputs to the two columns.
 */
package app.expense.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.widgets.FooterColumn
import app.widgets.SummaryColumn
import kotlin.enums.EnumEntries

internal class ExpenseSummaryLambda(
  private val `leftWidth`: Float,
  private val `rightWidth`: Float,
  private val `summary`: EnumEntries<*>,
  private val `onAction`: ScrollContext,
  private val `scrollState`: IntCallback,
  private val `rows`: List<*>,
  private val `footerRows`: List<*>,
  private val `enabled`: Boolean,
  private val `listener`: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(scope: BoxWithConstraintsScope) {
    // The 8 is used both as the extra width needed beyond the two columns and as the dp spacing
    // between them.
    val gap = 8f
    // Compares raw dp values. With leftWidth 200 and rightWidth 160 the row needs 368 dp, so a 400
    // dp box gives the side-by-side layout and a 320 dp box the stacked one.
    if (scope.maxWidth.value >= leftWidth + rightWidth + gap) { 
      Row(
        horizontalArrangement = Arrangement.spacedBy(gap.dp),
        verticalAlignment = Alignment.Top,
      ) { 
        // In the row the two widths act as weights, so the space splits in the ratio leftWidth to
        // rightWidth rather than at those exact sizes. Compose requires both weights to be
        // positive.
        SummaryColumn(modifier = Modifier.weight(leftWidth), summary = summary, onAction = onAction, scrollState = scrollState, rows = rows)
        FooterColumn(modifier = Modifier.weight(rightWidth), rows = footerRows, enabled = enabled, listener = listener)
      }
    } else { 
      Column(
        verticalArrangement = Arrangement.spacedBy(gap.dp),
      ) { 
        SummaryColumn(modifier = Modifier.fillMaxWidth(), summary = summary, onAction = onAction, scrollState = scrollState, rows = rows)
        FooterColumn(modifier = Modifier.fillMaxWidth(), rows = footerRows, enabled = enabled, listener = listener)
      }
    }
  }
}
