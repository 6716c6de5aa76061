/*
 * Supplies composable pieces for the trip-creation action button, all read from one
 * TripCreateViewModel: a padded waiting view and two label variants whose string depends on the
 * view model's failure and saving state.
 */
package app.canvas

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R

class ActionButtonContent(
    private val state: TripCreateViewModel,
) {
    @Composable
    fun PaddedContent(padding: PaddingValues) {
        TripUiUtils.TripCreationWaiting(
            viewModel = state,
            modifier = Modifier.padding(padding),
        )
    }

    @Composable
    fun RowScope.RowLabel() {
        Text(
            text = stringResource(
                if (state.getFailure() != null || state.isSaving()) {
                    R.string.add_trip_ok
                } else {
                    R.string.add_trip_cancel
                }
            )
        )
    }

    @Composable
    fun RowScope.AltRowLabel() {
        Text(
            text = stringResource(
                if (state.getFailure() != null) {
                    R.string.add_trip_ok
                } else {
                    R.string.add_trip_dismiss
                }
            )
        )
    }
}
