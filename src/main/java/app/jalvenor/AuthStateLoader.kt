/*
 * Reads the auth state once and stores the signed-in user's id and generation in state; a
 * CoreException leaves state untouched.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.AuthStateLoader(
    api: CoreClientApi,
    state: MutableState<Pair<String, Long>?>,
) {
    try {
        val session = api.authState()
        // Being signed out leaves any earlier value in place.
        if (session.signedIn) {
            state.value = Pair(session.userId, session.generation)
        }
    } catch (error: CoreException) {
        // Failures while reading the auth state are ignored here.
    }
}
