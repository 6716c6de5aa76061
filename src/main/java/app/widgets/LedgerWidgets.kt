package app.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.R
import app.expense.ui.GroupingMode
import app.expense.ui.IntCallback
import app.expense.ui.ScrollContext
import kotlin.enums.EnumEntries

/** An expense's note, at most two lines; a blank note draws nothing. */
@Composable
fun NoteLabel(note: String, style: TextStyle, modifier: Modifier?) {
    if (note.isBlank()) return
    Text(note, modifier ?: Modifier, style = style, maxLines = 2, textAlign = TextAlign.End)
}

/**
 * The ledger's totals: one "label  value" line per row (pairs of strings), then a tab per entry of
 * [summary] (the groupings); [onAction] gives the selected one and [scrollState] receives a tap.
 */
@Composable
fun SummaryColumn(
    modifier: Modifier,
    summary: EnumEntries<*>,
    onAction: ScrollContext,
    scrollState: IntCallback,
    rows: List<*>,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        rows.forEach { row ->
            val (label, value) = row as Pair<*, *>
            LineRow(label.toString(), value.toString())
        }
        TabRow(onAction(), Modifier.fillMaxWidth().testTag("ledger.grouping")) {
            summary.forEachIndexed { index, entry ->
                Tab(
                    selected = onAction() == index,
                    onClick = { scrollState(index) },
                    modifier = Modifier.testTag("ledger.grouping.$index"),
                    text = { Text(stringResource((entry as GroupingMode).labelRes)) },
                )
            }
        }
    }
}

/**
 * The budget lines under the totals (pairs of strings); when [enabled], a button sets [listener]
 * to open the settlement.
 */
@Composable
fun FooterColumn(
    modifier: Modifier,
    rows: List<*>,
    enabled: Boolean,
    listener: MutableState<Boolean>,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        rows.forEach { row ->
            val (label, value) = row as Pair<*, *>
            LineRow(label.toString(), value.toString())
        }
        if (enabled) {
            TextButton(onClick = { listener.value = true }, modifier = Modifier.testTag("ledger.settle")) {
                Text(stringResource(R.string.ledger_settle_share_header))
            }
        }
    }
}

@Composable
private fun LineRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}
