/*
 * Renders the map view for the current map selection, choosing between an overview, a day or point
 * view, and a segment view by selection kind. Overview kinds need only the controller's canvas,
 * while the other kinds need a non-null day and selection. Each branch picks one of two
 * composables by asDialog, and all of them dismiss through the controller's closeMap. Day, point
 * and segment views write their open state back through mapOpenState.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.map.JalvenorMapFactory
import app.obnerex.DayColumnSection
import app.obnerex.DayDismissDialog
import app.obnerex.OverviewMapDialog
import app.obnerex.OverviewMapScreen
import app.obnerex.SegmentMapDialog
import app.obnerex.SegmentMapSheet
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.JalvenorOverviewScope
import com.ixtanor.core.shared.XpCanvasDay

@Composable
internal fun JalvenorMapContent(
    selection: MapTarget?,
    mapController: JalvenorViewModel,
    day: XpCanvasDay?,
    displayText: CanvasDisplayText,
    itemKey: String,
    mapOpenState: MutableState<Boolean>,
    asDialog: Boolean,
    onOpenMaps: () -> Unit,
    launchMaps: Boolean,
) {
    // Overview kinds are handled first and return, so the day and selection checks below do not
    // apply to them.
    if (selection?.kind == ItemScope.JALVENOR_ALL || selection?.kind == ItemScope.JALVENOR_DAY) {
        val canvas = mapController.canvas
        // Without a canvas nothing is drawn, not even a fallback overview.
        if (canvas == null) return
        val scope = if (selection.kind == ItemScope.JALVENOR_ALL) {
            JalvenorOverviewScope.All
        } else {
            // A null day yields a Day scope with an empty id rather than skipping the overview.
            JalvenorOverviewScope.Day(day?.dayId.orEmpty())
        }
        // Fall back to an overview built from the canvas when none is loaded yet.
        val model = mapController.overviewMap ?: JalvenorMapFactory.buildOverviewMap(canvas, scope)
        // asDialog chooses the dialog composable; otherwise the full-screen one is used, which
        // takes onBack instead of onDismiss and has no launch options.
        if (asDialog) {
            OverviewMapDialog(
                map = model,
                initialDayIndex = selection.dayIndex,
                onDismiss = mapController::closeMap,
                onOpenMaps = onOpenMaps,
                launchMaps = launchMaps,
                draftStore = mapController.draftStore,
                showsRoadPassageNotice = selection.showsRoadPassageNotice,
                roadStopName = displayText::roadStopName,
            )
        } else {
            OverviewMapScreen(
                map = model,
                initialDayIndex = selection.dayIndex,
                onBack = mapController::closeMap,
                draftStore = mapController.draftStore,
                showsRoadPassageNotice = selection.showsRoadPassageNotice,
                roadStopName = displayText::roadStopName,
            )
        }
        // Returning here keeps overview selections out of the day-level checks below.
        return
    }

    if (day == null || selection == null) return
    // Only point selections look up an item by occurrence; a null result means no matching item.
    val point = if (selection.kind == ItemScope.POINT) {
        JalvenorMapFactory.findTripItem(day, selection.occurrence)
    } else {
        null
    }
    when (selection.kind) {
        ItemScope.DAY, ItemScope.POINT -> {
            // A day selection renders even with no point, while a point selection whose item was
            // not found renders nothing.
            if (point != null || selection.kind == ItemScope.DAY) {
                // remember keeps the same callback instance across recompositions, so the child
                // does not see a new lambda each time.
                val onChanged = remember { { isOpen: Boolean -> mapOpenState.value = isOpen } }
                val localPointContext = point
                val dayName = displayText.dayCity(day.dayId)
                // itemName receives null for a day selection, since no point was looked up.
                val pointName = displayText.itemName(localPointContext?.routeItemId)
                if (asDialog) {
                    DayColumnSection(
                        day = day,
                        itemKey = itemKey,
                        pointSelection = localPointContext,
                        onChanged = onChanged,
                        onDismiss = mapController::closeMap,
                        onOpenMaps = onOpenMaps,
                        draftStore = mapController.draftStore,
                        launchMaps = launchMaps,
                        dayName = dayName,
                        pointName = pointName,
                    )
                } else {
                    DayDismissDialog(
                        day = day,
                        itemKey = itemKey,
                        pointSelection = localPointContext,
                        onChanged = onChanged,
                        onDismiss = mapController::closeMap,
                        draftStore = mapController.draftStore,
                        dayName = dayName,
                        pointName = pointName,
                    )
                }
            }
        }

        ItemScope.JALVENOR_SEGMENT -> {
            // A segment key with no match in the day's segments renders nothing.
            val segment = day.segments.firstOrNull { it.segmentKey == selection.occurrence } ?: return
            val onChanged = remember { { isOpen: Boolean -> mapOpenState.value = isOpen } }
            if (asDialog) {
                SegmentMapSheet(
                    day = day,
                    segment = segment,
                    onDismiss = mapController::closeMap,
                    onChanged = onChanged,
                    draftStore = mapController.draftStore,
                    showsRoadPassageNotice = selection.showsRoadPassageNotice,
                    initialMap = mapController.overlayState.value,
                    onOpenMaps = onOpenMaps,
                    launchMaps = launchMaps,
                    roadStopName = displayText::roadStopName,
                )
            } else {
                SegmentMapDialog(
                    day = day,
                    segment = segment,
                    onBack = mapController::closeMap,
                    onOpenMaps = onChanged,
                    draftStore = mapController.draftStore,
                    showsRoadPassageNotice = selection.showsRoadPassageNotice,
                    initialMap = mapController.overlayState.value,
                    roadStopName = displayText::roadStopName,
                )
            }
        }

        else -> Unit
    }
}
