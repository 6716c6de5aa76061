/*
 * Opens a bottom sheet that starts loading the current canvas's trip links through the view model
 * and lists the links from its state, with the error and loading indicator above the list. Tapping
 * a row hands onOpenRef a LinkedCanvasNavigation built from that link.
 */
package app.obnerex

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.JalvenorLinkedTripFocus
import app.jalvenor.LinkedCanvasNavigation
import app.jalvenor.R
import app.jalvenor.loadJalvenorTripLinks

/**
 * The roadbook's trip links in a bottom sheet, loaded when it opens. A row opens the linked trip,
 * focused on the stop and day the link was made from.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CanvasLinksSheet(
    viewModel: CanvasDetailViewModel,
    onDismiss: () -> Unit,
    onOpenRef: (LinkedCanvasNavigation) -> Unit,
) {
    // Without a current canvas nothing is composed, so no sheet shows.
    val canvas = viewModel.currentCanvas() ?: return
    // Keyed on the canvas id, so the load runs when the sheet opens and again only if the canvas
    // changes.
    LaunchedEffect(canvas.canvasId) {
        // Pre-increment: the request id is the counter's new value, e.g. 5 when it was 4, and it
        // is taken before the loading flag is set and the load starts.
        val requestId = ++viewModel.stopTripsSeq
        viewModel.setStopTripsLoading(true)
        viewModel.loadJalvenorTripLinks(requestId, canvas)
    }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(16.dp).testTag("canvas.links.sheet")) {
            Text(stringResource(R.string.jalvenor_action_links), style = MaterialTheme.typography.titleMedium)
            viewModel.stopTripsErrorState.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (viewModel.stopTripsLoadingState.value) CircularProgressIndicator()
            LazyColumn {
                items(viewModel.stopTripsState.value) { link ->
                    val tripCanvasId = link.tripCanvasId ?: return@items
                    Column(
                        Modifier.fillMaxWidth()
                            .clickable {
                                onOpenRef(
                                    LinkedCanvasNavigation(
                                        tripCanvasId,
                                        JalvenorLinkedTripFocus(link.roadCanvasId ?: canvas.canvasId, link.occurrenceId ?: "", link.dayId),
                                    ),
                                )
                            }
                            .padding(vertical = 8.dp),
                    ) {
                        // With no title the row shows the trip canvas id; the place name line
                        // appears only when the link has one.
                        Text(link.tripTitle ?: tripCanvasId, style = MaterialTheme.typography.bodyLarge)
                        link.placeName?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                }
            }
        }
    }
}
