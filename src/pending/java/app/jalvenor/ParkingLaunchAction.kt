package app.jalvenor

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.lifecycle.O_2
import app.activity.ActivityLauncher
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpParkingPoint
import app.jalvenor.ui.JalvenorUi
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler for the parking controls. Each instance serves one mode and holds every state that
 * mode's JalvenorUi call needs.
 */
internal class ParkingLaunchAction(
    private val mode: ActionType,
    private val point: XpParkingPoint?,
    private val statusState: MutableState<Any?>,
    private val context: Context,
    private val preferences: SharedPreferences,
    private val scope: ActivityLauncher,
    private val loadingState: MutableState<Any?>,
    private val pendingState: MutableState<Any?>,
    private val lifecycleOwner: O_2,
    private val coroutineScope: CoroutineScope,
    private val resultState: MutableState<Any?>,
    private val api: CoreClientApi,
    private val query: String,
    private val itemsState: MutableState<Any?>,
    private val listState: MutableState<Any?>,
    private val flagState: MutableState<Any?>,
    private val selectedState: MutableState<Any?>,
    private val errorState: MutableState<Any?>,
    private val dialogState: MutableState<Any?>,
    private val inputState: MutableState<Any?>,
) : Function0<Unit> {
    override fun invoke() {
        // The status is cleared before any branch runs, so a previous result never stays visible
        // while the new action starts.
        statusState.value = null
        when (mode) {
            ActionType.LOCATE -> {
                // LOCATE only asks for location permission here. Everything after that is left to
                // requestLocationPermission, which receives all the states.
                JalvenorUi.requestLocationPermission(
                    context = context,
                    prefs = preferences,
                    permissionLauncher = scope,
                    loading = loadingState,
                    pendingAction = pendingState,
                    lifecycleOwner = lifecycleOwner,
                    coroutineScope = coroutineScope,
                    status = statusState,
                    busy = resultState,
                    client = api,
                    id = query,
                    items = itemsState,
                    loadError = listState,
                    hasLoaded = flagState,
                    selectedAddress = selectedState,
                    error = errorState,
                    navLaunch = dialogState,
                )
            }

            ActionType.PUT -> {
                // The point is copied to a local so the null check can smart-cast. With no
                // captured point, PUT does nothing.
                val current = point
                if (current != null) {
                    // 点击时读取输入框
                    val note =
                        (inputState.value as String).trim().ifEmpty { null }
                    // The point is rebuilt so that only the note changes. Coordinates, accuracy,
                    // capture time and the approximate flag come from the captured point. Blank
                    // input becomes a null note, e.g. "  " -> null.
                    JalvenorUi.launchParkingJob(
                        coroutineScope = coroutineScope,
                        busy = itemsState,
                        loading = loadingState,
                        loadError = listState,
                        items = resultState,
                        hasLoaded = flagState,
                        status = statusState,
                        selectedAddress = selectedState,
                        error = errorState,
                        navLaunch = dialogState,
                        action = ParkingPutAction(
                            client = api,
                            id = query,
                            point = XpParkingPoint(
                                current.latitude,
                                current.longitude,
                                current.accuracyMeters,
                                current.capturedAt,
                                current.approximate,
                                note,
                            ),
                        ),
                    )
                }
            }

            // CLEAR uses the same job runner and state wiring as PUT. Only the action differs, and
            // it carries just the client and the query id.
            ActionType.CLEAR -> {
                JalvenorUi.launchParkingJob(
                    coroutineScope = coroutineScope,
                    busy = itemsState,
                    loading = loadingState,
                    loadError = listState,
                    items = resultState,
                    hasLoaded = flagState,
                    status = statusState,
                    selectedAddress = selectedState,
                    error = errorState,
                    navLaunch = dialogState,
                    action = ParkingClearAction(
                        client = api,
                        id = query,
                    ),
                )
            }

            // RESOLVE is wired the same way as CLEAR, with a resolve action in place of the clear
            // action.
            ActionType.RESOLVE -> {
                JalvenorUi.launchParkingJob(
                    coroutineScope = coroutineScope,
                    busy = itemsState,
                    loading = loadingState,
                    loadError = listState,
                    items = resultState,
                    hasLoaded = flagState,
                    status = statusState,
                    selectedAddress = selectedState,
                    error = errorState,
                    navLaunch = dialogState,
                    action = ParkingResolveAction(
                        client = api,
                        id = query,
                    ),
                )
            }
        }
    }

}
