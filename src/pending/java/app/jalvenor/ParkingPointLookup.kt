/*
 * Resolves the device's current parking point and, if the lifecycle is at least started, launches
 * a job to show it, reporting each failure as a message resource and always clearing the loading
 * flag.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import app.ledger.ui.LedgerUiHelpers
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpJalvenorMap
import java.util.concurrent.CancellationException

private suspend fun ParkingPointLookup(
    context: Context,
    lifecycle: Lifecycle,
    messageState: MutableState<Int?>,
    api: CoreClientApi,
    tripId: String,
    scope: N3.d_2,
    selectedDay: MutableState<DayInstance?>,
    selectedItem: MutableState<XpRbStop?>,
    loading: MutableState<Boolean?>,
    errorMessage: MutableState<String?>,
    mapVisible: MutableState<Boolean>,
    routeState: MutableState<XpJalvenorMap?>,
    pointState: MutableState<XpJalvenorPointMap?>,
    pointTrigger: MutableState<Long?>,
) {
    try {
        val parkingPoint = LedgerUiHelpers.requestCurrentParkingPoint(context)
        if (parkingPoint == null) {
            messageState.value = R.string.parking_location_unavailable
        } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            launchParkingJob(
                scope,
                selectedDay,
                messageState,
                selectedItem,
                loading,
                errorMessage,
                mapVisible,
                routeState,
                pointState,
                pointTrigger,
                ShowParkingPointBlock(
                    api = api,
                    tripId = tripId,
                    parkingPoint = parkingPoint,
                ),
            )
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still cancels; the finally block
        // still clears loading.
        throw error
    } catch (error: ParkingLookupException) {
        messageState.value = R.string.parking_location_resolve_failed
    } catch (error: SecurityException) {
        // Any SecurityException is reported as a missing location permission.
        messageState.value = R.string.parking_needs_location_permission
    } finally {
        // Loading is set to null, not false, on success, failure and cancellation alike.
        loading.value = null
    }
}
