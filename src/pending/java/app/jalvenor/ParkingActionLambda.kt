/*
 * Day-editor variant of the parking action callback. The only public constructor sets kind 2, and
 * invoke takes the same path whatever the kind. The fields keep their shared names but hold
 * day-editor values: target is the day, reference the canvas, host the view model and stateValue
 * the controller.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpParkingState
import kotlinx.coroutines.CoroutineScope

// The fields are shared by three actions; kind tells which one the chosen constructor set up. Kinds 0
// and 1, the parking card's resolve actions, are in src/main (same path).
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
     * The day, canvas and viewModel go into the Any? slots target, reference and host, and the
     * controller goes into stateValue. invoke casts them back in that same pairing.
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
                // After the editor opens, cityState takes the day's city, or an empty string when
                // that is null, and flagState is set to true.
                val day = target as XpCanvasDay
                (cityState as MutableState<String>).value = day.city.orEmpty()
                (flagState as MutableState<Boolean>).value = true
            }
        }
    }
}
