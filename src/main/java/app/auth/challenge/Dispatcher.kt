/*
 * Checks a server challenge, asks a WeChat client to authorize it, and wraps the reply as a proof.
 * The tag-5 constructor puts the client in first and a current-generation supplier in second, and
 * createWechatProof casts both back. The generation is compared before and after the suspending
 * authorize call, so a challenge superseded in the meantime is rejected.
 */
package app.auth.challenge

import app.bridge.ChallengeError
import app.bridge.WechatAuthClient
import app.bridge.WechatAuthException
import com.ixtanor.core.shared.XpAuthPurpose
import com.ixtanor.core.shared.XpNativeChallenge
import com.ixtanor.core.shared.XpWechatProof
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Multi-purpose holder whose behaviour is picked by [tag]; [first] and [second]
 * keep whatever state the selected variant needs. Tag 5 turns a server challenge into a WeChat
 * proof; the other variants are in the pending part of this class.
 */
class Dispatcher {
    @JvmField
    val tag: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(tag: Int, first: Any?, second: Any?) {
        this.tag = tag
        this.first = first
        this.second = second
    }

    constructor(presenter: WechatAuthClient, currentGeneration: () -> Long) : this(
        tag = 5,
        first = presenter,
        second = currentGeneration,
    )

    @Throws(WechatAuthException::class)
    suspend fun createWechatProof(
        challenge: XpNativeChallenge,
        expectedPurpose: XpAuthPurpose
    ): Any? {
        // Cancellation is checked before any validation or client call runs.
        coroutineContext.ensureActive()
        val challengeGeneration = challenge.generation
        val challengeId = challenge.challengeId
        val expectedState = challenge.state
        // Provider, purpose code, current generation, and non-blank id and state must all hold, or
        // the challenge is rejected.
        val challengeInvalid = challenge.provider != 1 ||
            challenge.purpose != expectedPurpose.code ||
            challengeGeneration != (this.second as () -> Long)() ||
            challengeId.isNullOrBlank() ||
            expectedState.isNullOrBlank()
        if (challengeInvalid) {
            throw WechatAuthException(ChallengeError.INVALID_CHALLENGE)
        }
        val authorization =
            (this.first as WechatAuthClient).authorize(expectedState, challengeGeneration)
        // authorize suspends, so cancellation and generation are checked again; a generation-3
        // challenge is stale once the supplier returns 4.
        coroutineContext.ensureActive()
        if (challengeGeneration != (this.second as () -> Long)()) {
            throw WechatAuthException(ChallengeError.STALE_GENERATION)
        }
        // A null authorization becomes a null result rather than an error.
        if (authorization == null) {
            return null
        }
        // The reply must echo the state that was sent and carry a non-blank code.
        val authorizationInvalid =
            authorization.state != expectedState || authorization.code.isBlank()
        if (authorizationInvalid) {
            throw WechatAuthException(ChallengeError.INVALID_RESPONSE)
        }
        return XpWechatProof(
            requestId = UUID.randomUUID().toString(),
            challengeId = challengeId,
            code = authorization.code,
            state = expectedState,
        )
    }

}
