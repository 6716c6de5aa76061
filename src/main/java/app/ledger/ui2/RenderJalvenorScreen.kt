/*
 * Shows a publicly shared trip: a back button, then a spinner, an error, or the trip's title, its
 * days and a save button. Loading is started once per view model, and a second effect built by
 * readyCheckEffect runs again whenever the sign-in state, the auto-collect flag or the load status
 * changes. Saving takes one of two paths. A signed-in user gets a copy from the view model, which
 * goes on to onSelectCanvas. A signed-out user's token goes to onConfigureProvider.
 */
package app.ledger.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.canvas.ButtonVariantContent
import androidx.compose.ui.unit.dp
import app.R
import app.trip.ui2.CanvasSelectAction
import app.ui.jalvenor.JalvenorViewModel
import app.ui.jalvenor.ReadinessState
import app.ui.jalvenor.readyCheckEffect
import kotlinx.coroutines.launch

/**
 * The trip behind a public link: its title and days, and a save that copies it into the user's
 * trips (signed in) or asks for sign-in first, keeping the token (signed out). With autoCollect the
 * copy is saved once the trip shows.
 */
@Composable
internal fun renderJalvenorScreen(
    autoCollect: Boolean,
    signedIn: Boolean,
    onBack: () -> Any,
    onSelectCanvas: CanvasSelectAction,
    onConfigureProvider: (String) -> Unit,
    viewModel: JalvenorViewModel,
) {
    // Scope for the signed-in save; leaving the screen cancels a copy still in flight.
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps this flag through activity recreation; it is handed only to
    // readyCheckEffect.
    val hydrated = rememberSaveable { mutableStateOf(false) }
    // Keyed on the view model, so the load runs once per view model and not on every
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.loadPublicShare() }
    // The effect restarts whenever any of the three keys changes, for example when loadStatus
    // moves away from LOADING.
    LaunchedEffect(autoCollect, signedIn, viewModel.loadStatus.value, block = readyCheckEffect(autoCollect, signedIn, viewModel, hydrated, onSelectCanvas))
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = { onBack() }) { Text(stringResource(R.string.trip_links_return)) }
        // Read once per composition, so the checks below and the drawing use the same value.
        val canvas = viewModel.canvas
        // Order matters: LOADING shows the spinner even if a canvas is already present, and FAILED
        // or a missing canvas shows the error.
        when {
            viewModel.loadStatus.value == ReadinessState.LOADING -> CircularProgressIndicator()
            viewModel.loadStatus.value == ReadinessState.FAILED || canvas == null -> Text(stringResource(R.string.canvas_error))
            else -> {
                Text(canvas.title ?: "", style = MaterialTheme.typography.headlineSmall)
                // weight(1f) gives the day list the space left in the column, which keeps the save
                // button below it on screen.
                LazyColumn(Modifier.weight(1f)) {
                    // Days are numbered from index + 1, so index 0 reads as day 1, and a theme is
                    // added after " · " only when there is one.
                    items(canvas.days) { day ->
                        Text(stringResource(R.string.label_day, day.index + 1) + (day.theme?.let { " · $it" } ?: ""))
                    }
                }
                Button(
                    onClick = {
                        if (signedIn) {
                            // A null copy does nothing; otherwise the copy is passed to
                            // onSelectCanvas.
                            scope.launch { viewModel.fetchSharedCopy()?.let(onSelectCanvas::invoke) }
                        } else {
                            // Requires a "token" entry in savedState, because `!!` throws a
                            // NullPointerException when there is none.
                            onConfigureProvider(viewModel.savedState.get<String>("token")!!)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().testTag("public.save"),
                ) { ButtonVariantContent.BRAND_TERTIARY(this) }
            }
        }
    }
}
