/*
 * Supplies composable content in two forms chosen by kind. Kind 0 draws a three-segment row of
 * minute options, and any other kind draws one text label. Both read the shared selectedIndex
 * state and react to whether the view model reports an action in progress.
 */
package app.collab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

class ComposableContentLambda(val viewModel: CollabViewModel, val selectedIndex: MutableIntState, val kind: Int) {

    @Composable
    operator fun invoke(
        receiver: Any,
    ) = when (kind) {
        0 -> {
            // The receiver has no fixed type, so kind 0 must be given a
            // SingleChoiceSegmentedButtonRowScope or the cast throws.
            val it = receiver as SingleChoiceSegmentedButtonRowScope

            // The state stores the minute value itself, not its place in the list. Tapping 15
            // stores 15, and that segment is selected while the state equals 15. The list position
            // only sets the segment's corner shape out of 3.
            listOf(5, 15, 30).forEachIndexed { index, option ->
                it.SegmentedButton(
                    selected = selectedIndex.intValue == option,
                    enabled = !viewModel.isActionInProgress(),
                    shape = SegmentedButtonDefaults.itemShape(index, 3),
                    onClick = remember(option) { { selectedIndex.intValue = option } },
                ) {
                    Text(stringResource(R.string.trip_duration_minutes, option))
                }
            }
        }
        else -> {
            // Any other kind needs a RowScope receiver in the same way.
            val it = receiver as RowScope

            Text(
                if (viewModel.isActionInProgress()) {
                    stringResource(R.string.collab_loading_short)
                } else {
                    // The stored value plus one is shown, so a stored 0 shows as 1.
                    stringResource(
                        R.string.collab_checkin_start_required,
                        selectedIndex.intValue + 1,
                    )
                },
            )
        }
    }
}
