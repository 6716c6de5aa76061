/*
 * Fills a flow row with two action prompts, and both are disabled when readOnly is true.
 * ParkingActionLambda builds each prompt's click handler from the same api, session id and
 * navigator, plus the caller's mutable states. Each prompt maps those states onto the handler's
 * parameters in a different arrangement.
 */
package app.jalvenor

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.trip.ui.ActionPrompt
import com.ixtanor.core.shared.CoreClientApi

@Composable
internal fun FlowRowScope.TravelFlowRowContent(
    readOnly: Boolean,
    api: CoreClientApi,
    sessionId: String,
    navigator: AppScope,
    editMode: MutableState<Any?>,
    listDates: MutableState<Any?>,
    settingsOpen: MutableState<Any?>,
    listSources: MutableState<Any?>,
    menuOpen: MutableState<Any?>,
    busy: MutableState<Any?>,
    actionMessage: MutableState<Any?>,
    referenceDate: MutableState<Any?>,
    status: MutableState<Any?>,
) {
    // This prompt has a fixed text label, and its states go to parameters with other names, for
    // example editMode as viewMode and busy as isRefreshing.
    ActionPrompt(enabled = !readOnly, onClick = ParkingActionLambda(
        api = api,
        sessionId = sessionId,
        navigator = navigator,
        viewMode = editMode,
        summaryExpanded = listDates,
        confirmClear = settingsOpen,
        activeListId = listSources,
        deleteNewList = menuOpen,
        isRefreshing = busy,
        useTwoColumnWaterfall = actionMessage,
        showHotelSettings = referenceDate,
        referenceDate = status
    )) { Text("分享") }
    // This handler gets settingsOpen as editMode, busy as confirmClear and editMode as
    // summaryExpanded.
    ActionPrompt(enabled = !readOnly, onClick = ParkingActionLambda(
        editMode = settingsOpen,
        confirmClear = busy,
        api = api,
        sessionId = sessionId,
        navigator = navigator,
        summaryExpanded = editMode,
        activeListId = listDates,
        deleteNewList = listSources,
        isRefreshing = menuOpen,
        useTwoColumnWaterfall = actionMessage,
        showHotelSettings = referenceDate,
        referenceDate = status
    )) {
        // The label is built from the settingsOpen state.
        RefreshToolbarLabelCallback(settingsOpen)
    }
}
