/*
 * Loads a parking record, publishes it to Compose state and returns its share reference, all in
 * one suspend call.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpParkingState
import androidx.compose.runtime.MutableState
import app.jalvenor.ui.parkingShareReference
import com.ixtanor.core.shared.PlaceShareReference

class ParkingStateFetcher(
    private val api: CoreClientApi,
    private val parkingId: String,
    private val stateHolder: MutableState<XpParkingState?>,
) : suspend () -> PlaceShareReference? {

    override suspend fun invoke(): PlaceShareReference? {
        val state = api.parkingGet(parkingId)
        // Set before the conversion, so observers see the loaded state even if
        // parkingShareReference fails.
        stateHolder.value = state
        return parkingShareReference(state)
    }
}
