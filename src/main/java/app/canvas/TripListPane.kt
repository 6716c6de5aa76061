/*
 * Composables for the trips tab's list. A signed-out user gets only a login prompt. Signed in, the
 * pane loads the list, registers the page with the trip host's page tracking, and shows the create
 * button, filter chips and CanvasListScreen. CanvasListScreen reads three values from the view
 * model. `refreshing` drives the pull indicator, `pane` holds the pending request that picks a
 * dialog, and `getSelectedId()` holds the error text. ListItemRow draws one trip, and CityPhoto
 * draws its cover over a placeholder colour.
 */
package app.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.R
import app.elnotra.ElnoTraKind
import app.trip.host.LocalTripHost
import app.jalvenor.ui.NetworkAwareImage
import com.ixtanor.core.shared.XpCanvasListItem

/**
 * The trips tab's list: the create button over CanvasListScreen. A signed-out user sees only the
 * way to log in; the list loads each time it is shown signed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TripListPane(
    signedIn: Boolean,
    onSelect: (String) -> Unit,
    onLogin: () -> Any,
    viewModel: CanvasListViewModel,
    titleMaxLines: Int = 1,
    onOpen: () -> Any,
) {
    // This returns before any effect is declared, so while signed out nothing loads and no page is
    // pushed. When `signedIn` turns true, both effects enter composition and run.
    if (!signedIn) {
        Column(
            Modifier.fillMaxSize().padding(24.dp).testTag("trips.list"),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.trips_login_prompt), style = MaterialTheme.typography.bodyMedium)
            Button(onClick = { onLogin() }, modifier = Modifier.testTag("trips.login")) {
                Text(stringResource(R.string.trips_login))
            }
        }
        return
    }
    // This is keyed on the view model, so it loads once each time this pane enters composition
    // with that instance. The completion callback clears `refreshing`, so the pull indicator
    // stops.
    LaunchedEffect(viewModel) {
        viewModel.loadCanvas("") { viewModel.refreshing = false }
    }
    // The list page is visible to page tracking while the signed-in list is shown.
    val tracker = LocalTripHost.current
    // Each push is paired with a pop. If the host changes, the old one is popped before the new
    // one is pushed. A null host does neither.
    DisposableEffect(tracker) {
        tracker?.pushPage("canvas_list")
        onDispose { tracker?.popPage("canvas_list") }
    }
    Column(Modifier.fillMaxSize()) {
        TextButton(onClick = { onOpen() }, modifier = Modifier.padding(horizontal = 8.dp).testTag("trips.create")) {
            Text(stringResource(R.string.rb_new_trip))
        }
        // The list's filter: every item, trips only or road books only.
        Row(Modifier.padding(horizontal = 16.dp)) {
            // Each chip's label comes from FILTER_LABELS at the entry's ordinal. ALL maps to index
            // 0, TRIP to 1 and JALVENOR to 2. The test tag uses the lowercased name, for example
            // "trips.filter.trip".
            TripsUiState.entries.forEach { value ->
                FilterChip(
                    selected = viewModel.filter.value == value,
                    onClick = StateSetter(viewModel, value, 0),
                    label = { Text(stringResource(FILTER_LABELS[value.ordinal])) },
                    modifier = Modifier.padding(end = 8.dp).testTag("trips.filter.${value.name.lowercase()}"),
                )
            }
        }
        CanvasListScreen(viewModel, onSelect, titleMaxLines)
    }
}

/**
 * These are indexed by TripsUiState ordinal, so the order must match the enum. An entry with no
 * label here would throw an index error when the chips are built.
 */
private val FILTER_LABELS = intArrayOf(R.string.trips_filter_all, R.string.trips_filter_trip, R.string.trips_filter_jalvenor)

/**
 * The list under pull to refresh (a pull loads it again), and the confirmation of a pending
 * removal or of a failed star. The message of a failed removal shows above the list while nothing waits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CanvasListScreen(viewModel: CanvasListViewModel, onEvent: (String) -> Unit, flags: Int) {
    val refreshing = viewModel.refreshing
    val pending = viewModel.pane
    // This value is shown as error text, both above the list and inside the removal dialog.
    val message = viewModel.getSelectedId()
    // The text shows above the list only while no request is pending. A pending removal shows it
    // inside its dialog instead. A pending FailedResult hides it.
    if (pending == null && message != null) {
        Text(
            message,
            Modifier.padding(horizontal = 16.dp).testTag("trips.message"),
            color = MaterialTheme.colorScheme.error,
        )
    }
    // A pull runs the same load as the first display, and its callback clears `refreshing` the
    // same way.
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { viewModel.loadCanvas("") { viewModel.refreshing = false } },
        modifier = Modifier.fillMaxSize(),
    ) {
        // PullToRefreshContent returns a content lambda, which is invoked here with the box's
        // scope as receiver.
        PullToRefreshContent(0f, refreshing, viewModel, Modifier, onEvent, flags)(this)
    }
    // Only one of the two dialogs can show, because each test checks the same `pending` value.
    // Both dialogs close through `closePane` with the request they show.
    if (pending is ConfirmRemovalRequest) {
        RemovalDialog(viewModel, pending, message)
    }
    if (pending is FailedResult) {
        AlertDialog(
            onDismissRequest = { viewModel.closePane(pending) },
            text = { Text(pending.message, modifier = Modifier.testTag("trips.failed")) },
            confirmButton = {
                TextButton(onClick = { viewModel.closePane(pending) }, modifier = Modifier.testTag("trips.failed.ok")) {
                    Text(stringResource(R.string.add_trip_ok))
                }
            },
        )
    }
}

@Composable
private fun RemovalDialog(viewModel: CanvasListViewModel, request: ConfirmRemovalRequest, message: String?) {
    // The title uses the first configured locale's language. If no title is found, it falls back
    // to the untitled string.
    val title = request.item.titleForDisplay(LocalConfiguration.current.locales[0].language)
        ?: stringResource(R.string.trip_untitled)
    AlertDialog(
        onDismissRequest = { viewModel.closePane(request) },
        title = {
            Text(stringResource(if (request.destructive) R.string.trips_remove_delete_title else R.string.trips_remove_leave_title, title))
        },
        text = message?.let { { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("trips.remove.message")) } },
        confirmButton = {
            TextButton(
                onClick = { CanvasActions(2, viewModel, request).invoke() },
                enabled = !viewModel.isBusy(),
                modifier = Modifier.testTag("trips.remove.confirm"),
            ) {
                Text(stringResource(if (request.destructive) R.string.jalvenor_action_delete else R.string.trips_remove_leave))
            }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.closePane(request) }, modifier = Modifier.testTag("trips.remove.cancel")) {
                Text(stringResource(R.string.common_cancel))
            }
        },
    )
}

/** The row that shows while the list loads. */
@Composable
fun LoadingItemContent() {
    LinearProgressIndicator(Modifier.fillMaxWidth().testTag("trips.loading"))
}

@Composable
fun EmptyTripsContent(modifier: Modifier) {
    Text(
        stringResource(R.string.trips_list_empty),
        modifier = modifier.padding(24.dp).testTag("trips.empty"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** Opens the row's trip: its id goes to the list's selection callback. */
class ItemEventAction(private val item: XpCanvasListItem, private val onSelect: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        // A row whose item has no id does not call the selection callback.
        item.id?.let(onSelect)
    }
}

/**
 * One trip of the list: title, destination and dates; star and remove while [canEdit]. [flags] is
 * the title's line count.
 */
@Composable
fun ListItemRow(
    item: XpCanvasListItem,
    coverUrl: Any?,
    flags: Int,
    canEdit: Boolean,
    onClick: () -> Unit,
    onStar: () -> Unit,
    onRemove: () -> Unit,
    onRetire: () -> Unit,
    modifier: Modifier,
) {
    val locale = LocalConfiguration.current.locales[0].language
    val dates = listOfNotNull(item.dateStart, item.dateEnd).joinToString(" – ")
    Column(modifier) {
        ListItem(
            headlineContent = {
                Text(
                    item.titleForDisplay(locale) ?: stringResource(R.string.trip_untitled),
                    maxLines = flags.coerceAtLeast(1),
                    overflow = TextOverflow.Ellipsis,
                )
            },
            supportingContent = {
                Text(listOfNotNull(item.destinationName, dates.takeIf { it.isNotEmpty() }).joinToString(" · "))
            },
            leadingContent = coverUrl?.let { { CityPhoto(it, item.id) } },
            trailingContent = {
                Row {
                    // When `canEdit` is false, both the star and remove buttons show but are
                    // disabled.
                    IconButton(onClick = onStar, enabled = canEdit, modifier = Modifier.testTag("trips.star.${item.id}")) {
                        Icon(
                            if (item.starred) Icons.Filled.Star else Icons.Outlined.StarOutline,
                            stringResource(if (item.starred) R.string.trips_unstar else R.string.trips_star),
                        )
                    }
                    IconButton(onClick = onRemove, enabled = canEdit, modifier = Modifier.testTag("trips.remove.${item.id}")) {
                        Icon(Icons.Outlined.Delete, stringResource(R.string.trip_action_remove))
                    }
                }
            },
            modifier = Modifier
                .testTag("trips.item.${item.id}")
                .clickable {
                    // `onRetire` runs before `onClick` on every row tap.
                    onRetire()
                    onClick()
                },
        )
        HorizontalDivider()
    }
}

/** A card's city photo, loaded by the app's image loader; the placeholder stays until it loads, and a transient failure is retried when the network comes back. */
@Composable
private fun CityPhoto(model: Any, id: String?) {
    // This is keyed on the model, so a new image resets the placeholder state to loading.
    val loading = remember(model) { mutableStateOf(true) }
    // The box shows surfaceVariant until the first successful load, then surface.
    Box(Modifier.size(56.dp).background(if (loading.value) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface)) {
        NetworkAwareImage(
            model = model,
            contentDescription = null,
            modifier = Modifier.size(56.dp).testTag("trips.photo.$id"),
            autoRetry = true,
            onSuccess = { loading.value = false },
        )
    }
}
