/*
 * Supplies a composable lambda that shows an ActionPrompt to confirm deleting a memo and calls
 * onDismiss when it is done.
 */
package app.jalvenor

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.trip.ui.ActionPrompt

internal class MemoConfirmLambda(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ActionPrompt(
            onDone = onDismiss,
            modifier = Modifier
                .defaultMinSize(minWidth = 48.dp)
                .testTag("memo.delete.confirm"),
            content = MemoPinnedTitle,
        )
    }
}
