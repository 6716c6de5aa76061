/*
 * Suspend wrapper that asks the core client to clear one fixed parking id.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi

internal class ClearParkingCall(
    private val client: CoreClientApi,
    private val parkingId: String,
) {
    suspend operator fun invoke() =
        client.parkingClear(parkingId)
}
