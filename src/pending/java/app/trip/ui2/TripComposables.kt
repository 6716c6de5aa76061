/*
 * Builds Jetpack Compose content for trip screens: destination lambdas for the trip list and login
 * routes, item builders for lazy lists and grids, and the map content for one day. The destination
 * functions return lambdas in the shape navigation-compose destinations take, so each back stack
 * entry is drawn with the model and NavHostController captured when the graph was built. The item
 * builders extend LazyListScope or LazyGridScope, so they can only be called inside a lazy list or
 * grid content block. They read the current selection from their arguments and hand user choices
 * back through a MutableState or ProfileModel. dayMapContent keys markers by item position, links
 * them with the day's edges, and passes them to DayMap together with a key naming the current
 * selection.
 */
package app.trip.ui2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.actions.LoginSubmit
import app.avatar.AvatarImage
import app.camera.MapCamera
import app.home.HomeState
import app.links.LinkCandidateRow
import app.map.MapData
import app.map.MapDisplayOptions
import app.map.MapLine
import app.map.MapMarker
import app.profile.ProfileModel
import app.screens.DayMap
import app.screens.LoginScreen
import app.screens.TripListScreen
import app.ui.common.Dimens
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpTripItem

/**
 * Holds no state of its own, so every call builds its lambdas and items from the arguments alone.
 */
object TripComposables {

    /** Destination content for the trip list route. */
    fun homeDestination(
        model: MainModel,
        homeState: MutableState<HomeState>,
        navController: NavHostController,
    ): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val routes = Routes.all
        TripListScreen(model, homeState.value, NavigationAction(navController, 4))
    }

    /** Destination content for the login route. */
    fun loginDestination(
        registrationContext: XpNativeRegistrationContext,
        model: MainModel,
        navController: NavHostController,
    ): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { loginEntry ->
        val scope = rememberCoroutineScope()
        LoginScreen(
            LoginSubmit(model, scope, navController, loginEntry, 3),
            NavigationAction(navController, 15),
            NavigationHandler(navController, 2),
            registrationContext = registrationContext,
        )
    }

    /** One row per option; the row equal to [selected] is emphasized. */
    fun LazyListScope.numberOptions(options: List<Number>, selected: Number, label: (Number) -> String) {
        // Selection uses Number equality, which also compares the boxed type, so an Int 1 does not
        // match a Long 1.
        items(options) { option ->
            val isSelected = option == selected
            Box(
                Modifier.fillMaxWidth().height(Dimens.PickerItemHeight),
                contentAlignment = Alignment.Center,
            ) {
                // A null fontWeight keeps the weight from bodyMedium, so only the selected row
                // stands out by weight.
                Text(
                    text = label(option),
                    color = if (isSelected) MaterialTheme.colorScheme.onSurface
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (isSelected) FontWeight.SemiBold else null,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }

    /**
     * Map content for a day. With [item] set only that stop is shown and no edges are drawn;
     * otherwise every located stop is shown together with the day's edges between them.
     */
    fun dayMapContent(
        day: XpCanvasDay,
        item: XpTripItem?,
        options: MapDisplayOptions,
    ): @Composable (bounds: Modifier, camera: MapCamera) -> Unit = { bounds, camera ->
        val indexed = if (item == null) {
            // Each item keeps its position in day.items even without a map point. For example, if
            // item 1 of items 0, 1 and 2 has no point, the markers are labelled "1" and "3", so
            // the numbers still match the list.
            day.items.withIndex().toList()
        } else {
            // indexOf gives -1 for an item not in the day, and coerceAtLeast turns that into index
            // 0, so its marker is labelled "1".
            listOf(IndexedValue(day.items.indexOf(item).coerceAtLeast(0), item))
        }
        val markers = indexed.mapNotNull { (index, stop) ->
            stop.mapPoint.takeIf { it.has }?.let { geo ->
                MapMarker(index, (index + 1).toString(), stop.name ?: "", geo.lat, geo.lng)
            }
        }
        val byIndex = markers.associateBy { it.index }
        val lines = if (item != null) {
            // A single stop has no pair to connect, so no lines are drawn.
            emptyList()
        } else {
            // Edges name items by index, but byIndex only holds stops that have a map point. An
            // edge that touches an unlocated or unknown index is dropped instead of drawn to
            // nowhere.
            day.mapEdges.mapNotNull { edge ->
                val from = byIndex[edge.fromItem]
                val to = byIndex[edge.toItem]
                if (from != null && to != null) MapLine(from, to) else null
            }
        }
        val selection = item?.let {
            // Without a routeItemId, the stop's coordinates stand in for it. For example, an item
            // at index 2 at 48.1,11.5 gives the selection "2:48.1,11.5" and the MapData id
            // "day:<dayId or index>:2:48.1,11.5". With no item, the id ends in "all". Here indexOf
            // is not coerced, so an item outside the day yields "-1:...".
            val routeItemId = it.routeItemId ?: "${it.mapPoint.lat},${it.mapPoint.lng}"
            "${day.items.indexOf(it)}:$routeItemId"
        } ?: "all"
        DayMap(
            MapData("day:${day.dayId ?: day.index}:$selection", markers, lines, emptyList()),
            bounds,
            options,
            camera,
        )
    }

    /** Candidate cards; already linked candidates and the chosen one are highlighted. */
    fun LazyListScope.linkCandidates(
        candidates: ArrayList<XpCanvasListItem>,
        linkedIds: Set<String>,
        selectedCandidate: MutableState<XpCanvasListItem?>,
    ) {
        items(candidates) { item ->
            val isLinked = item.id in linkedIds
            // A linked candidate always shows as selected, whatever selectedCandidate holds.
            val isSelected = isLinked || selectedCandidate.value?.id == item.id
            // Clicking a linked card does nothing, so this list only ever puts unlinked candidates
            // into selectedCandidate.
            Card(
                onClick = { if (!isLinked) selectedCandidate.value = item },
                modifier = Modifier.fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .semantics { selected = isSelected }
                    .testTag("trip.links.candidate." + item.id),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer
                                     else MaterialTheme.colorScheme.surface,
                ),
            ) {
                LinkCandidateRow(item, isSelected)
            }
        }
    }

    /** Round avatar presets; the one resolving to the same resource as [current] is marked. */
    fun LazyGridScope.avatarPresetItems(presets: List<String>, current: String, profileModel: ProfileModel) {
        // Presets are compared by their resolved resource, not by string, so two preset strings
        // that resolve to the same resource are both marked.
        items(presets) { preset ->
            val isSelected = AvatarPresets.resourceId(current) == AvatarPresets.resourceId(preset)
            // clip comes before border and selectable, so the ring and the touch ripple stay
            // circular. padding comes after them, which insets the image 4dp inside the 2dp ring
            // without shrinking the touch area.
            Box(
                Modifier.size(72.dp)
                    .clip(CircleShape)
                    .border(
                        2.dp,
                        if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent,
                        CircleShape,
                    )
                    .selectable(
                        selected = isSelected,
                        role = Role.RadioButton,
                        onClick = { profileModel.selectAvatarPreset(preset) },
                    )
                    .padding(4.dp)
                    .testTag("profile.preset." + H3.l_2.C0(preset)),
                contentAlignment = Alignment.Center,
            ) {
                // The content description is a formatted string resource filled with the same
                // value that names the test tag.
                AvatarImage(
                    AvatarPresets.resourceId(preset),
                    stringResource(2131623978, H3.l_2.C0(preset)),
                    Modifier.fillMaxSize().clip(CircleShape),
                )
                // The marker icon is drawn at 20dp in the bottom-end corner of the 72dp circle, in
                // the same primary color as the ring.
                if (isSelected) {
                    Icon(
                        a.a_2.v(),
                        null,
                        Modifier.size(20.dp).align(Alignment.BottomEnd),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}
