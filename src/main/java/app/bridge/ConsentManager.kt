/*
 * Gates the WeChat SDK behind a per-account consent record and runs WeChat login and binding
 * through the core client. The consent key is built from a version string and the digest of a
 * bundled terms document, which must match a fixed SHA-256; if the asset is missing or differs,
 * isConfigured stays false and every flow refuses. Consent is a flag in the core client under a
 * key scoped to the current account and version, and recordConsent writes it only when the
 * generation, account and version shown still match. runAuthFlow holds a busy flag, requests a
 * challenge, builds a proof and keeps that proof across retryable core failures. The same class
 * checks account consent before copying trip reminders into a device calendar.
 */
package app.bridge

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import app.jalvenor.CanvasDetailViewModel
import app.auth.challenge.Dispatcher
import app.ledger.ui2.sha256Hex
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpAuthPurpose
import com.ixtanor.core.shared.XpBinding
import com.ixtanor.core.shared.XpNativeChallenge
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpSession
import com.ixtanor.core.shared.XpWechatProof
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Manages consent to the WeChat SDK and runs the WeChat login and binding flows.
 */
class ConsentManager(
    private val client: CoreClientApi,
    context: Context,
) {
    /**
     * Null when the app id string is blank, and isConfigured then reports false.
     */
    internal val configuration = "YOUR_WECHAT_APP_ID".takeIf(String::isNotBlank)
        ?.let(::WechatSdkConfiguration)
    /**
     * Supplies the current generation that disclosure, recordConsent, checkGeneration and the
     * proof dispatcher compare against; the default returns 0 until a caller replaces it.
     */
    var generationProvider: () -> Long = { 0L }
    /**
     * Holds the terms text only when the asset reads and its SHA-256 equals the expected digest,
     * compared case-insensitively; a read failure or mismatch leaves it null, which makes
     * consentKey null too.
     */
    private val thirdPartyTerms = "50546501cf4d0f054407562c9214fdf9cf3956dee0b2b6cc1e550990ced8134f"
        .takeIf(String::isNotBlank)
        ?.let { expectedSha256 ->
            runCatching {
                // runCatching turns a missing or unreadable asset into null instead of throwing
                // from the constructor.
                context.assets.open("legal/zh/third-party-sdks.md").use { it.readBytes() }
            }.getOrNull()?.takeIf { bytes ->
                sha256Hex(bytes).equals(expectedSha256, ignoreCase = true)
            }?.toString(Charsets.UTF_8)
        }
    internal val storage = StartupStorage(context)
    /**
     * Joins the length-prefixed version with the terms digest, so a change to either yields a new
     * key and earlier consent no longer counts; for example V2.0.1-APP is 10 bytes, giving
     * "10:V2.0.1-APP:" followed by the digest.
     */
    internal val consentKey = "V2.0.1-APP".takeIf(String::isNotBlank)
        ?.let { version ->
            thirdPartyTerms?.takeIf(String::isNotBlank)?.let { terms ->
                "${version.toByteArray().size}:$version:${sha256Hex(terms.toByteArray())}"
            }
        }
    /**
     * Returns the signed-in account id, or null for a guest; consent keys and disclosures are
     * scoped by it.
     */
    var currentAccountId: () -> String? = { null }
    /**
     * Lets only one login or bind run at a time.
     */
    private val busy = AtomicBoolean(false)
    /**
     * handleIntent forwards only when this is a WechatApiHandler whose api is non-null.
     */
    internal var callbackHandler: ConsentHandler? = null
    /**
     * Created on first access, so the provider runs only when installState, service() or an auth
     * flow first needs it.
     */
    internal val service by lazy {
        ProviderFunction(this, 4).invoke() as WechatAuthClient
    }
    /**
     * Proof from the last attempt that failed with a retryable core error; runAuthFlow reuses it
     * while purpose, generation and registration terms still match.
     */
    private var pendingBinding: WechatBindingSubmission? = null

    /**
     * Both the app id and the consent key must be present and non-blank; otherwise no consent is
     * read or recorded.
     */
    fun isConfigured(): Boolean =
        configuration?.appId?.isNotBlank() == true && consentKey?.isNotBlank() == true

    /**
     * Returns the consent key only when the core flag for this account and version equals 1, so a
     * terms change or a different account reads as not consented.
     */
    fun consentVersion(): String? {
        val version = consentKey ?: return null
        if (!isConfigured()) return null
        val accountId = currentAccountId()
        val key = account_scoped_consent_key(accountId, version)
        return version.takeIf { client.flag(key) == 1L }
    }

    fun isNotConsented(): Boolean = consentVersion() == null

    /**
     * Bundles what the consent screen shows with the generation and account at display time;
     * recordConsent later requires these same values back. The requireNotNull calls hold because
     * isConfigured proved consentKey non-null, and consentKey is non-null only when
     * thirdPartyTerms is.
     */
    fun disclosure(): WechatDisclosure? {
        if (!isConfigured()) return null
        return WechatDisclosure(
            version = requireNotNull(consentKey),
            document = requireNotNull(thirdPartyTerms),
            generation = generationProvider(),
            userId = currentAccountId(),
        )
    }

    /**
     * Rejects the record if the configuration, generation, account or version changed since the
     * disclosure was shown, so consent given on a stale screen or by another account is not
     * stored.
     */
    fun recordConsent(generation: Long, accountId: String?, displayedVersion: String): Boolean {
        if (
            !isConfigured() ||
            generationProvider() != generation ||
            currentAccountId() != accountId ||
            consentKey != displayedVersion
        ) {
            return false
        }
        val key = account_scoped_consent_key(accountId, displayedVersion)
        client.setFlag(key, 1L)
        return true
    }

    fun service(): WechatAuthClient = service

    fun installState(): InstallState = service.checkInstallStatus()

    fun handleIntent(intent: Intent) {
        (callbackHandler as? WechatApiHandler)?.let { handler ->
            handler.api?.handleIntent(intent, handler)
        }
    }

    /**
     * Returns null when proof creation yields no proof.
     */
    suspend fun login(registration: XpNativeRegistrationContext) =
        runAuthFlow(XpAuthPurpose.LOGIN, registration) { client.authLoginWechat(it.proof, it.registration) }

    /**
     * Unlike login, a missing proof becomes a CancellationException, so callers get a binding or
     * an exception.
     */
    suspend fun bindAccount(): XpBinding =
        runAuthFlow(XpAuthPurpose.BIND, null) { client.authBindWechat(it.proof) }
            ?: throw CancellationException()

    private suspend fun <T> runAuthFlow(
        purpose: XpAuthPurpose,
        registration: XpNativeRegistrationContext?,
        invoke: suspend (WechatBindingSubmission) -> T,
    ): T? {
        // A second concurrent call fails at once with BUSY instead of waiting; the finally block
        // clears the flag on every exit after this point.
        if (!busy.compareAndSet(false, true)) throw WechatAuthException(ChallengeError.BUSY)
        try {
            coroutineContext.ensureActive()
            // Consent and install state are checked on every attempt, including retries with a
            // kept proof.
            if (consentVersion() == null || service.checkInstallStatus() != InstallState.INSTALLED) {
                throw WechatAuthException(ChallengeError.UNAVAILABLE)
            }
            val auth = client.authState()
            var submission = pendingBinding
            // A kept proof is dropped if the purpose, the core's auth generation, or the
            // registration's agreed terms version or invite code differ; e.g. a login proof made
            // at generation 5 is discarded once authState reports 6.
            if (submission?.let { binding ->
                    binding.purpose != purpose ||
                        binding.generation != auth.generation ||
                        binding.registration?.agreedTermsVersion != registration?.agreedTermsVersion ||
                        binding.registration?.inviteCode != registration?.inviteCode
                } == true) {
                submission = null
            }
            if (submission == null) {
                // Cleared before requesting a new challenge so a failure below cannot leave an old
                // proof behind.
                pendingBinding = null
                val challenge = client.requestWechatChallenge(purpose)
                // A null proof returns null without calling invoke; finally still resets busy.
                val proof = Dispatcher(service, generationProvider)
                    .createWechatProof(challenge, purpose) as XpWechatProof? ?: return null
                // Cancellation during proof creation stops here before anything is submitted.
                coroutineContext.ensureActive()
                // Stores the challenge's generation, which the next attempt compares with
                // authState.
                submission = WechatBindingSubmission(
                    purpose = purpose,
                    generation = challenge.generation,
                    proof = proof,
                    registration = registration,
                )
            }
            try {
                // Success consumes the proof so it is never sent twice.
                return invoke(submission).also { pendingBinding = null }
            } catch (error: CoreException) {
                // Retryable errors keep the proof for the next attempt.
                pendingBinding = submission.takeIf { error.retryable }
                // Non-retryable errors clear the kept proof; the error is rethrown either way.
                throw error
            }
        } finally {
            busy.set(false)
        }
    }

    /**
     * The trip screen's reminder sync runs for a signed-in account that has accepted the SDK terms
     * (which bind the SDK to it); otherwise this throws, and the sync started on the page of
     * [generation] ends there.
     */
    fun verifyAccount(generation: Long) {
        if (currentAccountId() == null || isNotConsented()) throw WechatAuthException(ChallengeError.UNAVAILABLE)
    }

    /**
     * Puts the trip's subscribed reminders into the device calendar [calendarId] (CalendarContract,
     * through the content resolver): one event per reminder at its sale start, under the reminder's
     * uid, so a reminder synced before is not added twice. A core or calendar failure becomes the
     * screen's reminder error.
     */
    suspend fun syncReminders(generation: Long, context: Context, viewModel: CanvasDetailViewModel, calendarId: String) {
        // Only CoreException and SecurityException become the screen's error; other exceptions
        // propagate.
        try {
            val resolver = context.contentResolver
            client.reminderList(viewModel.canvasId()).items.forEach { item ->
                val start = item.bookableFromMs ?: item.remindAtMs ?: return@forEach
                val uid = "reminder-${item.id}"
                // Counts events in this calendar with the same uid; a null cursor counts as none.
                val existing = resolver.query(
                    CalendarContract.Events.CONTENT_URI,
                    arrayOf(CalendarContract.Events._ID),
                    "${CalendarContract.Events.CALENDAR_ID} = ? AND ${CalendarContract.Events.UID_2445} = ?",
                    arrayOf(calendarId, uid),
                    null,
                )?.use { it.count } ?: 0
                if (existing == 0) {
                    resolver.insert(
                        CalendarContract.Events.CONTENT_URI,
                        ContentValues().apply {
                            put(CalendarContract.Events.CALENDAR_ID, calendarId.toLong())
                            put(CalendarContract.Events.TITLE, item.poiName)
                            // Joins whichever of city and channel are present, e.g. both give
                            // "city · channel", one gives just that value.
                            put(CalendarContract.Events.DESCRIPTION, listOfNotNull(item.city, item.channelName).joinToString(" · "))
                            put(CalendarContract.Events.DTSTART, start)
                            // Start and end are the same instant, so each reminder is a
                            // zero-length event in the device's default zone.
                            put(CalendarContract.Events.DTEND, start)
                            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                            put(CalendarContract.Events.UID_2445, uid)
                        },
                    )
                }
            }
        } catch (error: CoreException) {
            // Prefers the core error's message, falling back to a string resource.
            viewModel.setReminderError(error.message ?: context.getString(2131623992))
        } catch (error: SecurityException) {
            // A SecurityException, such as from missing calendar permission, gets only the
            // fallback text.
            viewModel.setReminderError(context.getString(2131623992))
        }
    }

    /**
     * Throws STALE_GENERATION when the given generation is not the current one.
     */
    fun checkGeneration(generation: Long) {
        if (generation != generationProvider()) throw WechatAuthException(ChallengeError.STALE_GENERATION)
    }

    private companion object {
        // Scopes the key to the account (or guest) and the consent version.
        fun account_scoped_consent_key(userId: String?, version: String): String =
            "wechat.sdk.consent." + sha256Hex(
                "${if (userId == null) "guest" else "account:$userId"}".run {
                    // Length-prefixes both parts so different splits of user and version cannot
                    // hash the same input; e.g. a guest with version V1 hashes "5:guest2:V1".
                    val userTag = "${toByteArray().size}:$this"
                    "$userTag${version.toByteArray().size}:$version".toByteArray()
                },
            )
    }

    /**
     * Holds one proof with the purpose, challenge generation and registration it was made for, so
     * runAuthFlow can decide whether to reuse it.
     */
    private class WechatBindingSubmission(
        val purpose: XpAuthPurpose,
        val generation: Long,
        val proof: XpWechatProof,
        val registration: XpNativeRegistrationContext?,
    )
}
