/*
 * Holds every piece of state and every callback the plan screen body needs, and turns them into
 * one PlanLayout call when invoked with the scaffold padding. The invocation first reads the
 * focused place from the ViewModel and hides it unless editing is allowed and a picker exists. It
 * then builds the content modifier, which reports each layout position to the map controller. The
 * picker overlay and the plan content are passed as the layout's slots, and most of the held
 * fields go straight to PlanContent.
 */
package app.jalvenor

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import com.ixtanor.core.shared.XpParkingPoint

/**
 * The body of the plan screen's scaffold: the pane layout inside the scaffold padding, with
 * the place picker overlay and the plan content as its slots.
 */
private class PlanScreenBody(
    private val viewModel: JalvenorViewModel,
    private val compact: Boolean,
    private val dayItems: List<DayItem>,
    private val mapEnabled: Boolean,
    private val layoutMode: LayoutMode,
    private val navigatorContent: @Composable () -> Unit,
    private val canEdit: Boolean,
    private val picker: PlacePicker?,
    private val mapController: MapController,
    private val paneSplit: MutableState<Float>,
    private val onPick: (XpParkingPoint) -> Unit,
    private val title: String,
    private val errorMsg: MutableState<Int?>,
    private val timelineState: TimelineState,
    private val selectedDayStart: Long,
    private val sheetState: PlanSheetState,
    private val filter: MutableState<String>,
    private val detailContent: @Composable () -> Unit,
    private val focusRequester: FocusRequester,
    private val highlightedPickerId: MutableState<String?>,
    private val focusOrigin: MutableState<String>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val showResetDialog: MutableState<Boolean>,
    private val showConflict: MutableState<Boolean>,
    private val editingPointId: MutableState<String?>,
    private val scrollTarget: MutableState<String?>,
    private val onDaySelected: (Int) -> Unit,
    private val sheetExpanded: MutableState<Boolean>,
    private val routeState: RouteState,
    private val openNavigator: () -> Unit,
) {

    /**
     * Receives the scaffold's inner padding and rebuilds the pane layout from the class's fields
     * on each recomposition.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Copied into a local var so it can be cleared for this composition without changing the
        // ViewModel's state.
        var focusedPlace = viewModel.focusedPlace.value
        // The focused place only shows while editing with a picker open.
        if (!canEdit || picker == null) {
            focusedPlace = null
        }
        // onGloballyPositioned passes every new layout position of the padded content to the map
        // controller together with the ViewModel.
        val contentModifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .onGloballyPositioned { mapController.onLayout(it, viewModel) }
        // Only the first argument is kept: the split fraction is written into paneSplit and the
        // second value is ignored. With no remember keys, the lambda keeps the paneSplit it first
        // captured for as long as this call stays in composition.
        val onPaneResize: (Float, Float) -> Unit = remember { { split, _ -> paneSplit.value = split } }
        // The arguments are positional, so their order must match PlanLayout's parameter list. The
        // two lambdas fill the picker overlay and plan content slots, and navigatorContent comes
        // after them.
        PlanLayout(
            compact,
            dayItems,
            contentModifier,
            mapEnabled,
            layoutMode,
            focusedPlace,
            onPaneResize,
            { PickerOverlay(viewModel, picker, onPick, title, errorMsg) },
            {
                // The MutableState holders are passed as the same objects this class holds. Writes
                // made inside PlanContent, such as opening a dialog or setting a scroll target,
                // are therefore seen by everything else that shares them.
                PlanContent(
                    viewModel,
                    mapController,
                    canEdit,
                    timelineState,
                    selectedDayStart,
                    sheetState,
                    filter,
                    detailContent,
                    focusRequester,
                    errorMsg,
                    highlightedPickerId,
                    focusOrigin,
                    showDeleteDialog,
                    showResetDialog,
                    showConflict,
                    editingPointId,
                    scrollTarget,
                    onDaySelected,
                    sheetExpanded,
                    routeState,
                    openNavigator,
                )
            },
            navigatorContent,
        )
    }
}
