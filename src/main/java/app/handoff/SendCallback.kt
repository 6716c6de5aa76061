package app.handoff

import app.bridge.ChallengeError
import app.bridge.HandoffState
import app.bridge.WechatAuthClient
import app.bridge.WechatAuthException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * The answer of WeChat's sendReq for a share: a sent request is handed off, an unsent one fails.
 * [settled] makes only the first answer count (a cancelled call is settled already).
 */
class SendCallback(
    val settled: AtomicBoolean,
    val generation: Long,
    val client: WechatAuthClient,
    val continuation: CancellableContinuation<HandoffState>,
) : (Boolean) -> Unit {
    override fun invoke(sent: Boolean) {
        if (!settled.compareAndSet(false, true)) return
        when {
            !sent -> continuation.resumeWithException(WechatAuthException(ChallengeError.REJECTED))
            else -> runCatching { client.checkGeneration(generation) }.fold(
                { continuation.resume(HandoffState.HANDED_OFF) },
                { continuation.resumeWithException(it) },
            )
        }
    }
}
