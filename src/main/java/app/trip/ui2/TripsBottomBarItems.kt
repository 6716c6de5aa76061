/*
 * Builds the trips shell's bottom-bar tabs as three NavigationBarItems in the caller's RowScope.
 * Each tab is highlighted when currentRoute equals its own route string, and gets its click
 * handler from tabOpener with the shared actions and its position index, 0 to 2. The trips and me
 * labels come from the caller, while the roadbooks label is read from resources.
 */
package app.trip.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

/** Receives the route of the tab the user selects in the trips bottom bar. */
typealias TripsTabActions = (String) -> Unit

/** The three tabs of the trips shell: trips, roadbooks and me, in that order. */
@Composable
fun RowScope.TripsBottomBarItems(
	currentRoute: String,
	primaryLabel: String,
	actions: TripsTabActions,
	secondaryLabel: String,
) {
	// Selection is an exact string match, so a route like "trips/123" would leave this tab
	// unselected.
	NavigationBarItem(
		selected = currentRoute == "trips",
		onClick = tabOpener(actions, 0),
		icon = { Icon(Icons.Filled.DirectionsCar, null) },
		label = { Text(primaryLabel) },
		modifier = Modifier.testTag("tab.trips"),
	)
	// Unlike its neighbours, this label is looked up here rather than passed in.
	NavigationBarItem(
		selected = currentRoute == "roadbooks",
		onClick = tabOpener(actions, 1),
		icon = { Icon(Icons.Filled.MenuBook, null) },
		label = { Text(stringResource(R.string.jalvenor_title)) },
		modifier = Modifier.testTag("tab.roadbooks"),
	)
	// Index 2 matches this item's place as the last tab.
	NavigationBarItem(
		selected = currentRoute == "me",
		onClick = tabOpener(actions, 2),
		icon = { Icon(Icons.Filled.Person, null) },
		label = { Text(secondaryLabel) },
		modifier = Modifier.testTag("tab.me"),
	)
}
