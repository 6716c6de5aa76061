/*
 * Runs an account bind behind a consent step: when consent is still needed, the call suspends and
 * publishes the disclosure with its continuation in busyState, then checks the disclosure's
 * generation before binding.
 */
package app.account

import androidx.compose.runtime.MutableState
import app.bridge.ChallengeError
import app.bridge.ConsentManager
import app.bridge.WechatAuthException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class GuardedApiCall(
    private val client: ConsentManager,
    private val busyState: MutableState<Pair<*, *>?>,
) {
    suspend fun run(): Any? {
        // A value already in busyState means another request is waiting, so this one fails at
        // once.
        if (busyState.value != null) throw WechatAuthException(ChallengeError.BUSY)
        val disclosure = client.disclosure()
        if (disclosure != null && client.isNotConsented()) {
            var pendingCall: CancellableContinuation<Unit>? = null
            try {
                suspendCancellableCoroutine<Unit> { cont ->
                    pendingCall = cont
                    busyState.value = Pair(disclosure, cont)
                }
                client.checkGeneration(disclosure.generation)
            } finally {
                // Clears busyState only if it still holds this call's continuation, so a newer
                // request's entry is not wiped.
                if (busyState.value?.second === pendingCall) busyState.value = null
            }
        }
        return client.bindAccount()
    }
}
