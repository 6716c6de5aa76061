/*
 * Suspend wrapper calling the client's parkingResolve for one parking id, always passing true.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi

internal class ParkingResolveCall(
    private val client: CoreClientApi,
    private val parkingId: String,
) {
    suspend operator fun invoke() =
        client.parkingResolve(parkingId, true)
}
