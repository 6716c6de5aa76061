package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpParkingPoint

/** Saves the parking point of the place through the core client. */
internal suspend fun parkingPutAction(
    apiClient: CoreClientApi,
    placeId: String,
    point: XpParkingPoint,
) = apiClient.parkingPut(placeId, point)
