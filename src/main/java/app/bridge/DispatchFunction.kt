/*
 * Handles one auth response given as four untyped arguments: app id, nonce, code and error code.
 * The owner service's pending request is claimed only when both its id and nonce match. That
 * request's continuation is then resumed with a credential, with null, or with a
 * WechatAuthException. Any kind other than 0 throws IllegalStateException.
 */
package app.bridge

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

@Suppress("UNCHECKED_CAST")
/** Kind 0: a WeChat auth response resumes the pending authorize call. Kinds 1 to 3 are in the pending part. */
class DispatchFunction(
    val kind: Int,
    val owner: Any,
) : Function4<Any?, Any?, Any?, Any?, Any> {
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
    ): Any {
        when (kind) {
            0 -> {
                val appId = first as String?
                val nonce = second as String?
                val code = third as String?
                val errCode = (fourth as Number).toInt()
                val auth = (owner as ConsentManager).service
                val waiter =
                    synchronized(auth.lock) {
                        // Checking and clearing under auth.lock lets only one matching response
                        // claim a request, so a second delivery with the same id and nonce finds
                        // null and is ignored.
                        val pending = auth.pendingRequest
                        if (pending == null || pending.id != appId || pending.nonce != nonce) {
                            null
                        } else {
                            auth.pendingRequest = null
                            pending
                        }
                    }
                // A missing or mismatched request leaves pendingRequest untouched, and the call
                // just returns Unit.
                if (waiter != null) {
                    // 0 means success and -2 a user cancel; any other code is a rejection.
                    val fail =
                        when {
                            // The checks run in this order, so a stale generation or an unbound
                            // account fails the call even when the user cancelled: errCode -2 with
                            // a changed generation gives STALE_GENERATION, not null.
                            waiter.generation != (auth.generationProvider.invoke() as Number).toLong() ->
                                WechatAuthException(ChallengeError.STALE_GENERATION)
                            !auth.isAccountBound() ->
                                WechatAuthException(ChallengeError.UNAVAILABLE)
                            errCode != 0 &&
                                errCode != -2 ->
                                WechatAuthException(ChallengeError.REJECTED)
                            errCode == 0 && (code == null || code.isBlank()) ->
                                WechatAuthException(ChallengeError.INVALID_RESPONSE)
                            else -> null
                        }
                    val continuation =
                        waiter.continuation as CancellableContinuation<WechatPlatformCredential?>
                    // The resume happens after the lock is released. For example, errCode 0 with
                    // code "abc" resumes with a credential that pairs "abc" with the request's
                    // nonce.
                    when {
                        fail != null -> continuation.resumeWithException(fail)
                        errCode == -2 -> continuation.resume(null)
                        else -> continuation.resume(WechatPlatformCredential(requireNotNull(code), waiter.nonce))
                    }
                }
                return Unit
            }
            else -> throw IllegalStateException("DispatchFunction kind " + kind + " is in the pending part")
        }
    }
}
