package app.canvas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.R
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
                TripRow(item, item.id == viewModel.selectedCanvasId, locale, titleMaxLines, onSelect)
                HorizontalDivider()
            }
        }
    }
}

@Composable
private fun TripRow(
    item: XpCanvasListItem,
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
