/*
 * Runs a parking-card resolve as a no-argument callback, handing launchParkingAction a scope, nine
 * state holders and a resolve call. Kind 1 may skip the launch when the current parking's conflict
 * is already clear. Each branch casts the same fields in its own order, so a field's name does not
 * tell what it holds for a given kind.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreClientApi
import app.jalvenor.ui.launchParkingAction
import com.ixtanor.core.shared.XpParkingState
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// The fields are shared by three actions; kind tells which one the chosen constructor set up. Kind 2,
// the day editor's, stays in src/pending with the day editor.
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
     * Kind 1 constructor. It differs from the kind 0 one only in parameter order, with the state
     * holders ahead of api here. invoke expects parkingState to hold an XpParkingState? and
     * syncState an ActionType?.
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
     * Kind 0 constructor, taking api, id and scope first. Here parkingState must hold a Boolean,
     * syncState an Int? and cityState an XpParkingState?.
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

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // The generic casts are unchecked, so a holder of the wrong type passes this point and
        // fails only when its value is later read or written as that type.
        when (kind) {
            0 -> {
                // Kind 0 resolves through a ParkingResolveJob, passed as a reference to its run
                // method.
                val action = ParkingResolveJob(target as CoreClientApi, reference as String)
                launchParkingAction(
                    host as CoroutineScope,
                    parkingState as MutableState<Boolean>,
                    syncState as MutableState<Int?>,
                    cityState as MutableState<XpParkingState?>,
                    flagState as MutableState<Job?>,
                    stateValue as MutableState<Boolean>,
                    flowState as MutableState<ActionType?>,
                    stateN as MutableState<Boolean>,
                    stateO as MutableState<NavPoint?>,
                    stateP as MutableState<PlaceShareReference?>,
                    action::run,
                )
            }
            else -> {
                // Kind 1 launches no request when the parking is non-null and its conflict is
                // already clear; it only sets the sync state to CLEAR_SYNCED. A null parking
                // always launches.
                val parking = parkingState.value as XpParkingState?
                if (parking != null && parking.conflictIsClear) {
                    (syncState as MutableState<ActionType?>).value = ActionType.CLEAR_SYNCED
                } else {
                    val action = ParkingResolveCoroutine(target as CoreClientApi, reference as String)
                    // This is the same launcher as kind 0, but the holders are reordered. For
                    // example, cityState fills the Boolean slot and parkingState the
                    // XpParkingState? slot. The block casts the coroutine's Any? result to a
                    // non-null XpParkingState.
                    launchParkingAction(
                        host as CoroutineScope,
                        cityState as MutableState<Boolean>,
                        flagState as MutableState<Int?>,
                        parkingState as MutableState<XpParkingState?>,
                        stateValue as MutableState<Job?>,
                        flowState as MutableState<Boolean>,
                        syncState as MutableState<ActionType?>,
                        stateN as MutableState<Boolean>,
                        stateO as MutableState<NavPoint?>,
                        stateP as MutableState<PlaceShareReference?>,
                        { action() as XpParkingState },
                    )
                }
            }
        }
    }
}
