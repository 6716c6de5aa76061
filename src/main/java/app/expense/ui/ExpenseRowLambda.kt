/*
 * Lays out one expense row: a circular category badge, then a column holding the title, the amount
 * and date, and the joined share descriptions, plus a note placed either to the right of that
 * column or under it. Invoking with any index other than 0 wraps the row in a full-width
 * BoxWithConstraints and calls a copy of itself with index 0 and that box scope. The inner call
 * measures the width there to choose the note placement. Index 0 casts its scope to
 * BoxWithConstraintsScope, so it fails if called directly with any other scope.
 */
package app.expense.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.categories.categoryIcon
import app.widgets.NoteLabel
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpMoneyRow

internal class ExpenseRowLambda(
  private val `startPadding`: Dp,
  private val `endPadding`: Dp,
  private val `gap`: Dp,
  private val `rowSpacing`: Dp,
  private val `minWidth`: Dp,
  private val `category`: XpLedgerCategory?,
  private val `title`: String,
  private val `titleStyle`: TextStyle,
  private val `amount`: String,
  private val `date`: String,
  private val `expense`: XpLedgerExpense,
  private val `shareAction`: ExpenseRepository,
  private val `expenseId`: String,
  private val `expenseTitle`: String,
  private val `note`: String,
  private val `noteStyle`: TextStyle,
  private val `switchIndex`: Int,
) {
  @Composable
  operator fun invoke(scope: Any) {
    when (switchIndex) {
      0 -> {
        // The note sits beside the details only when every part fits the available width.
        val wide = (scope as BoxWithConstraintsScope).maxWidth >= startPadding + endPadding + gap + rowSpacing + minWidth
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top,
        ) { 
          // startPadding serves as the badge's diameter. A null category passes a null icon to
          // categoryIcon.
          Box(
            modifier = Modifier.size(startPadding).background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
          ) { 
            Icon(
              tint = MaterialTheme.colorScheme.onPrimaryContainer,
              imageVector = categoryIcon(category?.icon),
              contentDescription = null,
              modifier = Modifier.size(19.dp),
            )
          }
          // endPadding is the horizontal gap between the badge and the text column.
          Spacer(modifier = Modifier.width(endPadding))
          // weight(1f) lets the text column take whatever width the badge, the spacers and a side
          // note leave.
          Column(
            modifier = Modifier.weight(1f),
          ) { 
            // In the wide layout the title is kept to one line. In the narrow one it may wrap
            // freely, since the note moves below it.
            Text(title, maxLines = if (wide) 1 else Int.MAX_VALUE, style = titleStyle, color = MaterialTheme.colorScheme.onSurface)
            Text(
              text = "$amount · $date",
              style = MaterialTheme.typography.labelMedium,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The repository's describeShare turns each share row into text, using the expense and
            // its id and title, and the results are joined with middle dots. An expense with no
            // shares gives an empty string.
            Text(
              text = expense.shares.joinToString(" · ") { row: XpMoneyRow ->
                shareAction.describeShare(row, expenseId, expenseTitle, expense)
              },
              style = MaterialTheme.typography.labelSmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Narrow case: the note goes under the details after a 4 dp gap, aligned to the
            // column's end.
            if (!wide) { 
              Spacer(modifier = Modifier.height(4.dp))
              NoteLabel(note, noteStyle, Modifier.align(Alignment.End))
            }
          }
          // Wide case: the note gets its own slot to the right of the column, rowSpacing away,
          // with no alignment modifier.
          if (wide) { 
            Spacer(modifier = Modifier.width(rowSpacing))
            NoteLabel(note, noteStyle, null)
          }
        }
      }
      else -> BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Copies every field and forces index 0 so the inner call takes the layout branch. Passing
        // this box scope gives it the maxWidth it reads.
        ExpenseRowLambda(startPadding, endPadding, gap, rowSpacing, minWidth, category, title, titleStyle, amount, date, expense, shareAction, expenseId, expenseTitle, note, noteStyle, 0).invoke(this)
      }
    }
  }
}
