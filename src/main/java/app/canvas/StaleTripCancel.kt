package app.canvas

import com.ixtanor.core.shared.XpTripCreateSource

/**
 * Starts the trip creation. If the request was superseded in the meantime while the same
 * session is still signed in, the started task is cancelled again.
 */
internal suspend fun TripCreateViewModel.staleTripCancel(
    requestId: String,
    source: XpTripCreateSource?,
    createdGeneration: Long,
    createdSessionKey: Pair<String?, Long>,
) {
    val startedCreation = api.tripCreateStart(requestId, source)
    // The task is recorded even when this request has been superseded.
    recordCreation(startedCreation)
    if (requestGeneration == createdGeneration) {
        tripState.value = startedCreation
        return
    }
    val session = api.authState()
    // Cancel only while the same user and session generation are signed in; otherwise the started
    // task keeps running.
    if (
        session.signedIn &&
        Pair(session.userId, session.generation) == createdSessionKey
    ) {
        api.tripCreateCancel(startedCreation.taskId)
    }
}
