/*
 * Holds a set of fixed Compose snippets as lambda values, each drawing nothing, one Text, one Icon
 * or a small layout built from string resources and Material icons. The lambdas take no arguments
 * and share no state, so a caller just invokes whichever one it wants inside a composable scope.
 * String lookups and theme reads happen at that call, not when the object is created.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Its members are reachable only from this file, and initializing the object only builds the
 * lambdas, because stringResource and MaterialTheme can be read only while composing.
 */
private object ParkingComposables {
    // Accepts both flags and ignores them.
    val noOpBooleanBlock: (Boolean, Boolean) -> Unit = { _, _ -> }

    /**
     * Emits no UI, so invoking it adds nothing to the parent layout.
     */
    val card: @Composable () -> Unit = {}

    /**
     * Draws the vertical three-dot icon, and screen readers announce the parking subtitle string
     * for it.
     */
    val captionRow: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.parking_subtitle),
        )
    }

    val toolbarActions: @Composable () -> Unit = {}

    val progressLabels: @Composable () -> Unit = {
        Text(stringResource(R.string.trip_action_remove))
    }

    val retryButton: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_retry))
    }

    val listHeader: @Composable () -> Unit = {
        Text(stringResource(R.string.trip_action_rename))
    }

    val closeButton: @Composable () -> Unit = {
        Text(stringResource(R.string.trip_action_close))
    }

    /**
     * One of three empty snippets, along with card and toolbarActions.
     */
    val errorLabel: @Composable () -> Unit = {}

    val summaryCard: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_save))
    }

    /**
     * Clock icon, described to screen readers by the stop-duration label string.
     */
    val durationInput: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.Schedule,
            contentDescription = stringResource(R.string.parking_time_stop_duration_label),
        )
    }

    /**
     * Draws the Close icon, with the parking title string as its content description.
     */
    val toolbarTitle: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.parking_title),
        )
    }

    val parkingTimer: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_time_stop))
    }

    val cancelButton: @Composable () -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    val sectionDivider: @Composable () -> Unit = {
        Text(stringResource(R.string.result_ellipses_plain))
    }

    /**
     * Centres a single bold "P" in a Box; the letter is a literal rather than a resource, so
     * unlike the other snippets it stays the same in every locale.
     */
    val navigationBar: @Composable () -> Unit = @Composable {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = "P",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
    }

    val locationAccuracyBadge: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_locating))
    }

    /**
     * Places a spinner beside a column of two texts, with 12 dp of padding around the row, a 12 dp
     * gap between the two, and both vertically centred.
     */
    val locatingPanel: @Composable () -> Unit = {
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Indeterminate spinner, 30 dp across with a 3 dp stroke; the test tag lets UI tests
            // find it.
            androidx.compose.material3.CircularProgressIndicator(
                modifier = androidx.compose.ui.Modifier
                    .size(30.dp)
                    .testTag("rb.parking.locating.progress"),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                strokeWidth = 3.dp,
            )
            // Stacks a titleSmall heading over a bodySmall line, 2 dp apart.
            androidx.compose.foundation.layout.Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = stringResource(R.string.parking_duration_cleared),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    text = stringResource(R.string.parking_empty),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    val mapLegend: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.MoreHoriz,
            contentDescription = stringResource(R.string.parking_help),
        )
    }

    val errorBanner: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.parking_open_maps_failed))
    }

    val settingsRow: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_locating_ellipsis))
    }

    val closeLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_close))
    }

    /**
     * Uses the same Close icon as toolbarTitle, this time described by the browse-source-free
     * string.
     */
    val checkoutRow: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.parking_browse_source_free),
        )
    }

    val confirmDialog: @Composable () -> Unit = {
        Text(stringResource(R.string.location_refresh))
    }

    val progressText: @Composable () -> Unit = {
        Text(stringResource(R.string.doc_ocr_progress))
    }

    val tooltipText: @Composable () -> Unit = {
        Text(stringResource(R.string.current_location_label))
    }

    val moreIconButton: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.canvas_bundle_more_actions),
        )
    }

    val helpText: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_clear_hint))
    }

    /**
     * captionRow, moreIconButton and this snippet all draw the vertical three-dot icon and differ
     * only in the string used as its description.
     */
    val statusBadge: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.bottom_nav_plan),
        )
    }

    val permissionNotice: @Composable () -> Unit = {
        Text(stringResource(R.string.parking_refresh_plan))
    }
}
