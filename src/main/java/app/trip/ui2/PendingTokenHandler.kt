/*
 * Resolves a pending link token through the host and only then calls onDone, so a token is
 * consumed after its resolution finishes.
 */
package app.trip.ui2

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class PendingTokenHandler(
    private val enabled: Boolean,
    private val tokenState: State<*>,
    private val host: PlanViewModel,
    private val onDone: () -> Unit,
    private val scopeOwner: CoroutineScope,
) {
    suspend fun handle() {
        if (!enabled) return
        val token = tokenState.value as String? ?: return
        host.resolveLink(token)
        // Throws if the scope was cancelled during resolution, so onDone is skipped.
        scopeOwner.coroutineContext.ensureActive()
        // Only consume the token if it was not replaced while resolving
        if (tokenState.value == token) {
            onDone()
        }
    }
}
