/*
 * Resolves the given parking id once through the core client API.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi

class ParkingResolveJob(
    private val api: CoreClientApi,
    private val parkingId: String,
) {
    suspend fun run() = api.parkingResolve(parkingId, false)
}
