/*
 * Coroutine body that reads the auth state and cancels tripId only when the session is signed in
 * and its (userId, generation) pair equals expectedKey. Any exception ends the job silently,
 * whether it comes from the read, the cast to XpSession, a null tripId or the cancel call.
 */
package app.canvas

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpSession
import kotlinx.coroutines.CoroutineScope

// Cancels the trip being created only while the same user and session generation are still signed in.
class TripCreateAuthCoroutine(
    val viewModel: TripCreateViewModel,
    val expectedKey: Pair<String?, Long>?,
    val tripId: Long?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result: Any
        try {
            val api: CoreClientApi = viewModel.api
            result = api.authState()
        } catch (e: Exception) {
            return
        }
        try {
            val authNow = result as XpSession
            if (!authNow.signedIn) {
                return
            }
            // A null expectedKey never equals the built Pair, so it always returns here.
            if (expectedKey != Pair(authNow.userId, authNow.generation)) {
                return
            }
            val api: CoreClientApi = viewModel.api
            val cancelId: Long = tripId!!
            api.tripCreateCancel(cancelId)
        } catch (e: Exception) {
        }
    }
}
