/*
 * Lays out the move sheet as a padded column: a header row with close, title and confirm buttons,
 * then a wheel selector and a bottom spacer. The wheel reports changes through onWheelChange.
 * Confirm hands selectedIndex to onMove. The caller owns the selection and must pass the updated
 * index back in.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.CanvasLambda

// 移动操作底部面板（ModalBottomSheet 内容）：标题行、确认按钮与滚轮选择器。
@Composable
fun ColumnScope.MoveSheetContent(
  items: ArrayList<Int>,
  selectedIndex: Int,
  onWheelChange: (Int) -> Unit,
  onDismiss: () -> Unit,
  onMove: CanvasLambda,
  context: Context,
) {
  Column(modifier = Modifier.padding(horizontal = 16.dp)) {
    // ── 标题行 ──
    Row(verticalAlignment = Alignment.CenterVertically) {
      TextButton(onClick = onDismiss) {
        Icon(Icons.Default.Close, contentDescription = null)
      }
      Text(
        stringResource(2131624781),
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.titleMedium,
      )
      // Keyed on both onMove and selectedIndex, so the click handler is rebuilt whenever either
      // changes; otherwise confirm would move using a stale index.
      val onConfirm = remember(onMove, selectedIndex) { { onMove.invoke(selectedIndex) } }
      TextButton(
        onClick = onConfirm,
        modifier = Modifier.testTag("move.confirm"),
      ) {
        Text(selectedIndex.toString())
      }
    }

    // An index not found in items falls back to the last item, so items must be non-empty or
    // last() throws. For example, items [1, 2, 3] with index 7 shows 3.
    SelectionRow(
      items,
      if (selectedIndex !in items) items.last() else selectedIndex,
      onWheelChange,
      label = { value: Int -> dayLabel(context, value) },
      testTag = "move.wheel",
    )

    Spacer(modifier = Modifier.height(24.dp))
  }
}
