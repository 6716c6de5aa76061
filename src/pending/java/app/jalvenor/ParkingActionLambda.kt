package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpParkingState
import kotlinx.coroutines.CoroutineScope

// The fields are shared by three actions; kind tells which one the chosen constructor set up.
class ParkingActionLambda private constructor(
    private val kind: Int,
    private val parkingState: MutableState<*>,
    private val syncState: MutableState<*>,
    private val target: Any?,
    private val reference: Any?,
    private val host: Any?,
    private val cityState: MutableState<*>,
    private val flagState: MutableState<*>,
    private val stateValue: Any?,
    private val flowState: MutableState<*>,
    private val stateN: MutableState<*>,
    private val stateO: MutableState<*>,
    private val stateP: MutableState<*>,
) : Function0<Unit> {

    /**
     * Kind 1. Both parking constructors take the same values, so only the position of the api
     * argument picks the overload. Here target holds the api, reference the parking id and host
     * the scope.
     */
    constructor(
        parkingState: MutableState<*>,
        syncState: MutableState<*>,
        api: CoreClientApi,
        parkingId: String,
        scope: CoroutineScope,
        cityState: MutableState<*>,
        flagState: MutableState<*>,
        stateValue: MutableState<*>,
        flowState: MutableState<*>,
        stateN: MutableState<*>,
        stateO: MutableState<*>,
        stateP: MutableState<*>,
    ) : this(
        1, parkingState, syncState, api, parkingId, scope, cityState, flagState,
        stateValue, flowState, stateN, stateO, stateP,
    )

    /**
     * Kind 0. It is selected by putting the api first; the field layout is the same as kind 1.
     */
    constructor(
        api: CoreClientApi,
        parkingId: String,
        scope: CoroutineScope,
        parkingState: MutableState<*>,
        syncState: MutableState<*>,
        cityState: MutableState<*>,
        flagState: MutableState<*>,
        stateValue: MutableState<*>,
        flowState: MutableState<*>,
        stateN: MutableState<*>,
        stateO: MutableState<*>,
        stateP: MutableState<*>,
    ) : this(
        0, parkingState, syncState, api, parkingId, scope, cityState, flagState,
        stateValue, flowState, stateN, stateO, stateP,
    )

    /**
     * Kind 2 reuses the generic slots: target holds the day, reference the canvas, host the view
     * model and stateValue the controller.
     */
    constructor(
        day: XpCanvasDay,
        canvas: XpCanvas,
        viewModel: JalvenorViewModel,
        controller: DayEditorController,
        flowState: N.f0_2,
        parkingState: MutableState<*>,
        stateN: N.f0_2,
        stateO: N.f0_2,
        stateP: N.f0_2,
        syncState: MutableState<*>,
        cityState: MutableState<*>,
        flagState: MutableState<*>,
    ) : this(
        2, parkingState, syncState, day, canvas, viewModel, cityState, flagState,
        controller, flowState, stateN, stateO, stateP,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                // Kind 0 always issues the parking request on the stored scope. It has no local
                // shortcut.
                val action = ParkingRequestCoroutine(target as CoreClientApi, reference as String)
                runParkingAction(
                    host as CoroutineScope,
                    parkingState,
                    syncState,
                    cityState,
                    flagState,
                    stateValue as MutableState<*>,
                    flowState,
                    stateN,
                    stateO,
                    stateP,
                    action,
                )
            }
            1 -> {
                // A conflict that is already clear is marked CLEAR_SYNCED locally and makes no api
                // call. A null parking state goes through the resolve call.
                val parking = parkingState.value as XpParkingState?
                if (parking != null && parking.conflictIsClear) {
                    (syncState as MutableState<ParkingSyncState>).value = ParkingSyncState.CLEAR_SYNCED
                } else {
                    val action = ParkingResolveCoroutine(target as CoreClientApi, reference as String)
                    // The state arguments here come in a different order than in kind 0. They are
                    // positional, so reordering them changes which state each parameter receives.
                    runParkingAction(
                        host as CoroutineScope,
                        cityState,
                        flagState,
                        parkingState,
                        stateValue as MutableState<*>,
                        flowState,
                        syncState,
                        stateN,
                        stateO,
                        stateP,
                        action,
                    )
                }
            }
            else -> {
                openDayEditor(
                    reference as XpCanvas,
                    host as JalvenorViewModel,
                    stateValue as DayEditorController,
                    flowState as N.f0_2,
                    parkingState,
                    stateN as N.f0_2,
                    stateO as N.f0_2,
                    stateP as N.f0_2,
                    syncState,
                )
                // City and flag are set only after openDayEditor returns. A null city is stored as
                // an empty string.
                val day = target as XpCanvasDay
                (cityState as MutableState<String>).value = day.city.orEmpty()
                (flagState as MutableState<Boolean>).value = true
            }
        }
    }
}
