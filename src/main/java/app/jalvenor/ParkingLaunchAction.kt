package app.jalvenor

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.lifecycle.Lifecycle
import app.jalvenor.ui.launchParkingAction
import app.jalvenor.ui.requestLocation
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpParkingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Click handler for the parking controls. Each instance serves one mode and holds every state that
 * mode's JalvenorUi call needs.
 */
internal class ParkingLaunchAction(
    private val mode: ActionType,
    private val point: XpParkingPoint?,
    private val statusState: MutableState<ActionType?>,
    private val context: Context,
    private val preferences: SharedPreferences,
    private val scope: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val loadingState: MutableState<Int?>,
    private val pendingState: MutableState<Boolean>,
    private val lifecycleOwner: Lifecycle,
    private val coroutineScope: CoroutineScope,
    private val resultState: MutableState<Job?>,
    private val api: CoreClientApi,
    private val query: String,
    private val itemsState: MutableState<Boolean>,
    private val listState: MutableState<XpParkingState?>,
    private val flagState: MutableState<Boolean>,
    private val selectedState: MutableState<Boolean>,
    private val errorState: MutableState<NavPoint?>,
    private val dialogState: MutableState<PlaceShareReference?>,
    private val inputState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // The status is cleared before any branch runs, so a previous result never stays visible
        // while the new action starts.
        statusState.value = null
        when (mode) {
            ActionType.UPDATE -> {
                // UPDATE only asks for location permission here. Everything after that is left to
                // requestLocation, which receives all the states.
                requestLocation(
                    context, preferences, scope, statusState, loadingState, pendingState, lifecycleOwner,
                    coroutineScope, resultState, api, query, itemsState, listState, flagState, selectedState,
                    errorState, dialogState,
                )
            }

            ActionType.NOTE -> {
                // The point is copied to a local so the null check can smart-cast. With no
                // captured point, NOTE does nothing.
                val current = point
                if (current != null) {
                    // 点击时读取输入框
                    val note =
                        (inputState.value as String).trim().ifEmpty { null }
                    // The point is rebuilt so that only the note changes. Coordinates, accuracy,
                    // capture time and the approximate flag come from the captured point. Blank
                    // input becomes a null note, e.g. "  " -> null.
                    launchParkingAction(
                        coroutineScope, itemsState, loadingState, listState, resultState, flagState, statusState,
                        selectedState, errorState, dialogState,
                    ) {
                        parkingPutAction(
                            api,
                            query,
                            XpParkingPoint(
                                current.latitude,
                                current.longitude,
                                current.accuracyMeters,
                                current.capturedAt,
                                current.approximate,
                                note,
                            ),
                        )
                    }
                }
            }

            // CLEAR uses the same job runner and state wiring as NOTE. Only the action differs, and
            // it carries just the client and the query id.
            ActionType.CLEAR -> {
                launchParkingAction(
                    coroutineScope, itemsState, loadingState, listState, resultState, flagState, statusState,
                    selectedState, errorState, dialogState,
                ) { ClearParkingCall(api, query)() }
            }

            // CLEAR_SYNCED resolves the conflict; it is wired the same way as CLEAR, with a resolve
            // action in place of the clear action.
            ActionType.CLEAR_SYNCED -> {
                launchParkingAction(
                    coroutineScope, itemsState, loadingState, listState, resultState, flagState, statusState,
                    selectedState, errorState, dialogState,
                ) { ParkingResolveCall(api, query)() }
            }
        }
    }

}
