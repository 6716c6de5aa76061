package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpParkingState
import androidx.compose.runtime.MutableState

class ParkingStateFetcher(
    private val api: CoreClientApi,
    private val parkingId: String,
    private val stateHolder: MutableState<XpParkingState?>,
) : suspend () -> String? {

    override suspend fun invoke(): String? {
        val state = api.parkingGet(parkingId)
        // The state is stored before the reference is derived, so observers get the fetched state
        // even when the reference is null.
        stateHolder.value = state
        return JalvenorUi.parkingShareReference(state)
    }
}
