/*
 * Suspend function object that resolves the stored parking id through api.parkingResolve with the
 * flag true.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi

class ParkingResolveCoroutine(
    private val api: CoreClientApi,
    private val parkingId: String,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? =
        api.parkingResolve(parkingId, true)
}
