package app.bridge

import android.content.Context
import android.content.Intent
import app.auth.challenge.Dispatcher
import app.ledger.ui2.sha256Base64
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpAuthPurpose
import com.ixtanor.core.shared.XpBinding
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpWechatProof
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/** The WeChat login and binding flows of ConsentManager. */
class ConsentManager(
    private val client: CoreClientApi,
    context: Context,
) {
    private val storage = StartupStorage(context)
    private val service by lazy {
        WechatAuthClient(context.applicationContext, ::checkGeneration)
    }
    private var pendingBinding: WechatBindingSubmission? = null

    fun service(): WechatAuthClient = service

    fun installState(): InstallState = service.checkInstallStatus()

    suspend fun login(registration: XpNativeRegistrationContext) =
        runAuthFlow(XpAuthPurpose.LOGIN, registration) { client.wxLogin(it) }

    suspend fun bindAccount(): XpBinding =
        runAuthFlow(XpAuthPurpose.BIND, null) { client.bindXp(it) }
            ?: throw CancellationException()

    private suspend fun <T> runAuthFlow(
        purpose: XpAuthPurpose,
        registration: XpNativeRegistrationContext?,
        invoke: suspend (WechatBindingSubmission) -> T,
    ): T? {
        // Only one auth flow runs at a time; a concurrent call fails with BUSY instead of waiting.
        // The finally block clears the flag on every exit, including a null return.
        if (!busy.compareAndSet(false, true)) throw WechatAuthException(ChallengeError.BUSY)
        try {
            coroutineContext.ensureActive()
            if (consentVersion() == null || service.checkInstallStatus() != InstallState.INSTALLED) {
                throw WechatAuthException(ChallengeError.UNAVAILABLE)
            }
            val auth = client.authState()
            var submission = pendingBinding
            // A kept proof is reused only when purpose, auth generation, terms version and invite
            // code all match; any difference discards it, so a proof never goes with another
            // request.
            if (submission?.let { binding ->
                    binding.purpose != purpose ||
                        binding.generation != auth.generation ||
                        binding.registration?.agreedTermsVersion != registration?.agreedTermsVersion ||
                        binding.registration?.inviteCode != registration?.inviteCode
                } == true) {
                submission = null
            }
            if (submission == null) {
                // Cleared before a new challenge so a failure below leaves no earlier proof
                // behind.
                pendingBinding = null
                val challenge = client.requestWechatChallenge(purpose)
                val proof = Dispatcher(service, ::checkGeneration)
                    .createWechatProof(challenge, purpose) ?: return null
                // Re-checked after the proof so a cancelled coroutine never submits it.
                coroutineContext.ensureActive()
                submission = WechatBindingSubmission(
                    purpose = purpose,
                    generation = challenge.generation,
                    proof = proof,
                    registration = registration,
                )
            }
            try {
                return invoke(submission).also { pendingBinding = null }
            } catch (error: CoreException) {
                // Retryable errors keep the proof for the next attempt.
                pendingBinding = submission.takeIf { error.retryable }
                throw error
            }
        } finally {
            busy.set(false)
        }
    }

    private class WechatBindingSubmission(
        val purpose: XpAuthPurpose,
        val generation: Long,
        val proof: XpWechatProof,
        val registration: XpNativeRegistrationContext?,
    )
}
