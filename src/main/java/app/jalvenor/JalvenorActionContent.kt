/*
 * Shows one action slot of the canvas detail screen, chosen by the page index given at
 * construction, and wires each button directly to a CanvasDetailViewModel call. Pages 0 to 3 each
 * have their own branch, and every other index, negative ones included, falls through to the final
 * button.
 */
package app.jalvenor

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

internal class JalvenorActionContent(
    private val viewModel: CanvasDetailViewModel,
    private val page: Int
) {
    /**
     * Declared as an operator so a caller holding an instance can compose it by writing content()
     * inside its own composable.
     */
    @Composable
    operator fun invoke() {
        when (page) {
            0 -> {
                // Chooses the Chinese or English intro text based on isJalvenorCanvas.
                val zh = viewModel.isJalvenorCanvas()
                Text(stringResource(if (zh) R.string.jalvenor_share_intro_content_zh else R.string.jalvenor_share_intro_content_en))
            }
            1 -> {
                // Clicking does nothing when selectedDay() returns null, because openDayCity is
                // reached only through let on a non-null day.
                TextButton(
                    onClick = { viewModel.selectedDay()?.let(viewModel::openDayCity) },
                    content = ActionIcons.editDay
                )
            }
            // Confirming an unlink is disabled while a link or unlink runs.
            2 -> TextButton(
                onClick = { viewModel.confirmTripUnlink() },
                modifier = Modifier
                    .widthIn(min = 48.dp)
                    .testTag("trip.links.unlink.confirm"),
                enabled = !viewModel.isLinking(),
                content = ActionIcons.unlink
            )
            // Page 3 uses the same isLinking() gate as page 2, so confirm and cancel become
            // enabled or disabled together.
            3 -> TextButton(
                onClick = { viewModel.cancelTripUnlink() },
                modifier = Modifier.widthIn(min = 48.dp).testTag("trip.links.unlink.cancel"),
                enabled = !viewModel.isLinking(),
                content = ActionIcons.cancel
            )
            else -> {
                TextButton(
                    onClick = viewModel::cancelInsertDay,
                    content = ActionIcons.insert
                )
            }
        }
    }
}
