/*
 * Tracks privacy-notice consent as Compose state and stores acceptance through the core client
 * under a versioned key. stopRecording checks whether the flag is already stored and moves to
 * ALLOWED or CONSENT. displayOnScreen stores the flag from CONSENT, passing through SAVING to
 * ALLOWED. onAccepted runs only on a move into ALLOWED. acceptedFlag is raised when there is no
 * key or storing fails.
 */
package app.trip.ui2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixtanor.core.shared.CoreClientApi
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class PrivacyConsentManager(
    accepted: Boolean,
    private val onAccepted: MainActivityAction,
) {
    /**
     * A key exists only if the version matches V<digits>.<digits>.<digits>-APP. Here it matches,
     * giving app_privacy.accepted.V2.0.1-APP.
     */
    private val acceptedKey: String? = if (Pattern.compile("V[0-9]+\\.[0-9]+\\.[0-9]+-APP").matcher("V2.0.1-APP").matches()) "app_privacy.accepted.".plus("V2.0.1-APP") else null

    var consentState: ConsentState by mutableStateOf(
        when {
            // The state starts as CHECKING unless the caller reports earlier acceptance and a key
            // exists.
            !accepted || acceptedKey == null -> ConsentState.CHECKING
            else -> ConsentState.ALLOWED
        }
    )
    var acceptedFlag: Boolean by mutableStateOf(false)

    /** The legal document opened from the notice's links, or null. */
    val shownDocument = androidx.compose.runtime.mutableStateOf<app.account.LegalDocument?>(null)

    /** Set when consent can't be stored at all (no key), so retrying can't help. */
    val errorDetail: String?
        get() = if (acceptedKey == null) "V2.0.1-APP" else null

    suspend fun displayOnScreen(core: CoreClientApi) {
        // Only acts while the notice is showing.
        if (consentState != ConsentState.CONSENT) return
        if (acceptedKey == null) {
            acceptedFlag = true
            return
        }
        // While in SAVING, stopRecording returns early.
        consentState = ConsentState.SAVING
        acceptedFlag = false
        try {
            core.setFlagPersisted(acceptedKey, 1L)
            coroutineContext.ensureActive()
        } catch (e: CancellationException) {
            // Restores CONSENT before rethrowing, so the notice never stays stuck in SAVING.
            consentState = ConsentState.CONSENT
            throw e
        } catch (e: Exception) {
            consentState = ConsentState.CONSENT
            acceptedFlag = true
            return
        }
        // Skips onAccepted if the state already became ALLOWED, so it fires once.
        if (consentState == ConsentState.ALLOWED) return
        consentState = ConsentState.ALLOWED
        onAccepted.invoke()
    }

    suspend fun stopRecording(core: CoreClientApi) {
        if (consentState == ConsentState.ALLOWED) return
        if (consentState == ConsentState.SAVING || consentState == ConsentState.DECLINED) return
        if (acceptedKey == null) {
            consentState = ConsentState.CONSENT
            acceptedFlag = true
            return
        }
        val result: Boolean = try {
            // Runs the stored-flag check on the IO dispatcher. Any ordinary failure counts as not
            // accepted.
            withContext(Dispatchers.IO, FlagCheckCoroutine(core, acceptedKey, null) as suspend CoroutineScope.() -> Boolean)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        // If the check was cancelled, this throws and leaves the state unchanged.
        coroutineContext.ensureActive()
        if (result) {
            if (consentState != ConsentState.ALLOWED) {
                consentState = ConsentState.ALLOWED
                onAccepted.invoke()
            }
        } else {
            consentState = ConsentState.CONSENT
            acceptedFlag = false
        }
    }
}
