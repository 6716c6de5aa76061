package app.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import app.elnotra.TransientErrorCheck
import coil.compose.AsyncImage
import com.ixtanor.core.shared.XpCanvasListItem

/**
 * The trips tab's list ("trips.list"): the featured trip first, then the rest as buildRemainder
 * orders them. A signed-out user sees only the way to log in; the list loads each time it is shown
 * signed in.
 */
@Composable
internal fun TripListPane(
    signedIn: Boolean,
    onSelect: (String) -> Unit,
    onLogin: () -> Any,
    viewModel: CanvasListViewModel,
    titleMaxLines: Int = 1,
    onOpen: () -> Any,
) {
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
    LaunchedEffect(viewModel) {
        viewModel.loadCanvas("") { viewModel.refreshing = false }
    }
    // The list page is visible to page tracking while the signed-in list is shown.
    val tracker = LocalTripHost.current
    DisposableEffect(tracker) {
        tracker?.pushPage("canvas_list")
        onDispose { tracker?.popPage("canvas_list") }
    }
    val locale = LocalConfiguration.current.locales[0].language
    val featured = viewModel.pickFeatured()
    val rows = listOfNotNull(featured) + viewModel.buildRemainder()
    Column(Modifier.fillMaxSize().testTag("trips.list")) {
        TextButton(onClick = { onOpen() }, modifier = Modifier.padding(horizontal = 8.dp).testTag("trips.create")) {
            Text(stringResource(R.string.rb_new_trip))
        }
        if (rows.isEmpty()) {
            Text(
                stringResource(R.string.trips_list_empty),
                modifier = Modifier.padding(24.dp).testTag("trips.empty"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            items(rows) { item ->
                // The city thumbnail wins; the item's own coverUrl serves when there is none.
                val coverUrl = item.listCityThumbnail?.let { viewModel.cityPhotos.urlFor(it, ElnoTraKind.THUMB) } ?: item.coverUrl
                TripRow(item, coverUrl, item.id == viewModel.selectedCanvasId, locale, titleMaxLines, onSelect)
                HorizontalDivider()
            }
        }
    }
}

@Composable
private fun TripRow(
    item: XpCanvasListItem,
    coverUrl: Any?,
    selected: Boolean,
    locale: String,
    titleMaxLines: Int,
    onSelect: (String) -> Unit,
) {
    val dates = listOfNotNull(item.dateStart, item.dateEnd).joinToString(" – ")
    ListItem(
        headlineContent = {
            Text(
                item.titleForDisplay(locale) ?: stringResource(R.string.trip_untitled),
                maxLines = titleMaxLines,
                overflow = TextOverflow.Ellipsis,
            )
        },
        supportingContent = {
            Text(listOfNotNull(item.destinationName, dates.takeIf { it.isNotEmpty() }).joinToString(" · "))
        },
        leadingContent = coverUrl?.let { { CityPhoto(it, item.id) } },
        trailingContent = if (item.starred) {
            { Icon(Icons.Filled.Star, null) }
        } else {
            null
        },
        colors = if (selected) {
            ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        } else {
            ListItemDefaults.colors()
        },
        modifier = Modifier
            .testTag("trips.item.${item.id}")
            .clickable { item.id?.let(onSelect) },
    )
}

/** A card's city photo, loaded by the app's image loader; the placeholder stays after a transient failure. */
@Composable
private fun CityPhoto(model: Any, id: String?) {
    val loading = remember(model) { mutableStateOf(true) }
    Box(Modifier.size(56.dp).background(if (loading.value) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface)) {
        AsyncImage(
            model = model,
            contentDescription = null,
            modifier = Modifier.size(56.dp).testTag("trips.photo.$id"),
            onSuccess = TransientErrorCheck(null, loading, 0),
            onError = TransientErrorCheck(null, loading, 1),
        )
    }
}
