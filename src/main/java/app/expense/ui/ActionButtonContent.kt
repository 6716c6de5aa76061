/*
 * Fills a text button in one of two modes chosen by switchCase. Mode 0 shows the draft's expense
 * date, and any other value shows a bold save label, or a small spinner while the draft model
 * reports submitting. Both modes read the draft model again on each recomposition.
 */
package app.expense.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.trip.ui2.languageLocal
import com.ixtanor.core.shared.DisplayFormat

/**
 * Compose TextButton 的内容块：0 显示日期，其余显示保存按钮。
 */
class ActionButtonContent(
    private val switchCase: Int,
    private val ledgerSource: ExpenseDraftModel
) {
    @Composable
    operator fun invoke() {
        when (switchCase) {
            // Falls back from the locale-formatted date to the raw stored date, then to a generic
            // label when neither is available.
            0 -> Text(
                DisplayFormat.dateRange(ledgerSource.getDraft().expenseDate, null, languageLocal.current.toLocale())
                    ?: ledgerSource.getDraft().expenseDate
                    ?: stringResource(R.string.expense_date)
            )
            else -> {
                if (ledgerSource.submitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(stringResource(R.string.save_expense), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
