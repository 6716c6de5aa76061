/*
 * Acts as a composable function that renders one overview element. It reads the loaded canvas and
 * the scope, day and segment states, then delegates to one JalvenorHelpers composable.
 * overviewUsesDialog picks the dialog variant or the inline screen, column or sheet variant. The
 * callbacks handed down only write scopeState, and the next composition renders whatever branch
 * the new value selects.
 */
package app.ui.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ledger.ui2.segmentKeyOf
import app.map.JalvenorMapFactory
import com.ixtanor.core.shared.JalvenorOverviewScope

/**
 * Overview content of a shared jalvenor. The scope state selects what is shown:
 * 1 and 2 show the selected day (2 only with a matching trip item), 3 shows one
 * segment of that day, 4 shows the map of all days and higher values the map of
 * the selected day.
 */
internal class JalvenorOverviewContent(
    private val viewModel: JalvenorViewModel,
    @Suppress("RedundantVisibilityModifier")
    internal val scopeState: MutableIntState,
    @Suppress("RedundantVisibilityModifier")
    internal val dayIndexState: MutableIntState,
    @Suppress("RedundantVisibilityModifier")
    internal val mapVisibleState: MutableState<Boolean>,
    @Suppress("RedundantVisibilityModifier")
    internal val segmentIdState: MutableState<String?>,
    @Suppress("RedundantVisibilityModifier")
    internal val selectionState: MutableState<XpJalvenorSelection?>,
) : @Composable (Boolean, () -> Unit, Boolean) -> Unit {
    @Composable
    override fun invoke(
        overviewUsesDialog: Boolean,
        onOverviewScreenClose: () -> Unit,
        darkMap: Boolean,
    ) {
        // Before the share is loaded the canvas is null. Nothing renders then, because the map
        // branch needs a canvas and the other branches need a matching day.
        val activeCanvas = viewModel.canvas
        // Days are matched on their own index property, not on their position in the list.
        val activeMapDay = activeCanvas
            ?.days
            ?.firstOrNull { day -> day.index == dayIndexState.intValue }
        if (scopeState.intValue >= 4 && activeCanvas != null) {
            // Only 4 maps all days. Any higher value maps the selected day, with an empty id when
            // no day matches dayIndexState.
            val overviewScope = when (scopeState.intValue) {
                4 -> JalvenorOverviewScope.All
                else -> JalvenorOverviewScope.Day(scopeDayId = activeMapDay?.dayId ?: "")
            }
            // The overview is rebuilt from the canvas on every composition of this branch.
            val overview = JalvenorMapFactory.create(canvas = activeCanvas, scope = overviewScope)
            if (overviewUsesDialog) {
                // The lambda is kept across recompositions and is rebuilt only if a different
                // scopeState object is passed. It flips 4 to 5, and any other value to 4; e.g. 6
                // becomes 4.
                val onScopeSelected: () -> Unit = remember(scopeState) {
                    { scopeState.intValue = if (scopeState.intValue == 4) 5 else 4 }
                }
                // Only the dialog variant gets a dismiss callback; the screen variant below has
                // none.
                app.obnerex.JalvenorHelpers.OverviewMapDialog(
                    overview = overview,
                    dayIndex = dayIndexState.intValue,
                    onScopeSelected = onScopeSelected,
                    onDismiss = onOverviewScreenClose,
                    darkMap = darkMap,
                    savedStateStore = viewModel.savedStateStore,
                    visibleState = mapVisibleState.value,
                )
            } else {
                val onScopeSelected: () -> Unit = remember(scopeState) {
                    { scopeState.intValue = if (scopeState.intValue == 4) 5 else 4 }
                }
                app.obnerex.JalvenorHelpers.OverviewMapScreen(
                    overview = overview,
                    dayIndex = dayIndexState.intValue,
                    onScopeSelected = onScopeSelected,
                    savedStateStore = viewModel.savedStateStore,
                    visibleState = mapVisibleState.value,
                )
            }
        } else {
            // Same lookup as activeMapDay; if no day carries the current index, nothing is shown.
            val activeDay = activeCanvas
                ?.days
                ?.firstOrNull { day -> day.index == dayIndexState.intValue }
        if (activeDay != null) {
            val scope = scopeState.intValue
            if (scope == 1 || scope == 2) {
                // A trip item is looked up only for scope 2, using the stored segment id.
                val selectedItem = when (scopeState.intValue) {
                    2 -> JalvenorMapFactory.tripItem(activeDay, segmentIdState.value)
                    else -> null
                }
                // Scope 2 with no matching trip item renders nothing.
                if (scopeState.intValue == 1 || selectedItem != null) {
                    // Remembered without keys, so the same popup callback instance is passed on
                    // every recomposition at this position.
                    val popupSelection = remember { SelectionPopupLambda(selectionState) }
                    val renderDialog = overviewUsesDialog
                    if (renderDialog) {
                        val canvasTitle = activeCanvas?.title ?: ""
                        // Closing the day sets scope 0, which matches none of the branches, so the
                        // overview renders nothing.
                        val dayCloseAction: () -> Unit = remember(scopeState) {
                            { scopeState.intValue = 0 }
                        }
                        app.obnerex.JalvenorHelpers.DayDismissDialog(
                            day = activeDay,
                            canvasTitle = canvasTitle,
                            selectedItem = selectedItem,
                            onPopupClose = popupSelection,
                            onDayCloseRequested = dayCloseAction,
                            savedStateStore = viewModel.savedStateStore,
                        )
                    } else {
                        val canvasTitle = activeCanvas?.title ?: ""
                        val daySheetCloseAction: () -> Unit = remember(scopeState) {
                            { scopeState.intValue = 0 }
                        }
                        app.obnerex.JalvenorHelpers.DayColumnSection(
                            day = activeDay,
                            canvasTitle = canvasTitle,
                            selectedItem = selectedItem,
                            onPopupClose = popupSelection,
                            onDayCloseRequested = daySheetCloseAction,
                            savedStateStore = viewModel.savedStateStore,
                        )
                    }
                }
            } else if (scope == 3) {
                // The segment is found by comparing its segmentKeyOf key with the stored id. A
                // null id or no match leaves nothing rendered.
                val selectedSegment = activeDay
                    .segments
                    .firstOrNull { segment -> segmentKeyOf(segment) == segmentIdState.value }
                if (selectedSegment != null) {
                    val segmentPopupSelection = remember { SelectionPopupLambda2(selectionState) }
                    if (overviewUsesDialog) {
                        // Asking for the day map sets scope 5, which moves rendering to the
                        // selected-day map branch.
                        val segmentDialogMapAction: () -> Unit = remember(scopeState) {
                            { scopeState.intValue = 5 }
                        }
                        app.obnerex.JalvenorHelpers.SegmentMapDialog(
                            day = activeDay,
                            segment = selectedSegment,
                            onDayMapRequested = segmentDialogMapAction,
                            onSegmentPopupClose = segmentPopupSelection,
                            savedStateStore = viewModel.savedStateStore,
                        )
                    } else {
                        val segmentSheetMapAction: () -> Unit = remember(scopeState) {
                            { scopeState.intValue = 5 }
                        }
                        app.obnerex.JalvenorHelpers.SegmentMapSheet(
                            day = activeDay,
                            segment = selectedSegment,
                            onDayMapRequested = segmentSheetMapAction,
                            onSegmentPopupClose = segmentPopupSelection,
                            savedStateStore = viewModel.savedStateStore,
                        )
                    }
                }
            }
        }
        }
    }
}
