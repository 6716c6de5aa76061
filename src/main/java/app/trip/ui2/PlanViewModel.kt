package app.trip.ui2

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.elnotra.CityImageSessionHolder
import dalvorix.AnalyticsEntry
import dalvorix.AnalyticsQueue
import dalvorix.PageTracker
import app.zalvera.JalvenorIntent
import app.zalvera.JalvenorLogin
import app.webview.GrantManager
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.LinkKind
import com.ixtanor.core.shared.XpSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Session, share-link and analytics state shared by the plan screens.
 */
@HiltViewModel
class PlanViewModel @Inject constructor(
    val client: CoreClientApi,
    internal val cityPhotos: CityImageSessionHolder,
    internal val analytics: AnalyticsQueue?,
) : ViewModel() {

    /**
     * Holds the jobs that sessionState tracks; onCleared clears it before shutting the tracker
     * down.
     */
    val jobTracker = ViewModelStore()

    /** The session load started by [loadCanvas]; reused while it is still active. */
    private var loadJob: Job? = null

    internal var generation: Long = -1L

    internal val userName = mutableStateOf<String?>("guest")
    val sessionState by lazy { PageTracker(client) }

    internal val session = mutableStateOf<XpSession?>(null)

    internal val isTripsFlag = mutableStateOf(false)

    val loading = mutableStateOf(false)

    val mode = mutableStateOf<String?>(null)

    /** The share offered through [offerShare] that has not been consumed yet. */
    val pendingShare = mutableStateOf<JalvenorLogin?>(null)

    /** "documentNonce:intentId" keys of invites and shares that were already handled. */
    internal val handledKeys = LinkedHashSet<String>()

    val pendingResult = mutableStateOf<Any?>(null)

    val eventState = mutableStateOf<ShareLink?>(null)

    internal var pendingInvite: JalvenorIntent? = null

    internal var pendingNonce: String? = null

    /** Nonce and cancel callback of a pending authorization. */
    internal var pendingAuth: Pair<String?, () -> Unit>? = null

    /**
     * A session invalidated by the client drops the cached session, so getSession returns null
     * until the next load.
     */
    private val sessionListener: () -> Unit = { session.value = null }

    internal var cleared = false

    val cityPhotosCallback: () -> Unit = { loadCanvas() }

    internal var loadRequested = false
    private val sessionUnsubscribe: () -> Unit

    init {
        // The returned handle is kept so onCleared can detach this listener.
        sessionUnsubscribe = client.observeSessionInvalidation(sessionListener)
        cityPhotos.onLoginRequired = cityPhotosCallback
        // Network snapshots reach the core and the shell (the update feed waits on them) from now on.
        client.startNetworkMonitoring()

        // Runs in viewModelScope, so clearing the model cancels a restore still in progress.
        viewModelScope.launch(block = SplashCoroutine(this))
    }

    override fun onCleared() {
        // Set first so that loadCanvas and restoreAuth start no new work once clearing has begun.
        cleared = true
        // Release the analytics queue only if it is still bound to this client.
        analytics?.let {
            // Another model may have bound the queue to a different client since; that binding is
            // left alone.
            if (it.client === client) {
                it.reset()
                it.client = null
                it.generation = null
            }
        }
        sessionUnsubscribe()
        // Only an authorization with a nonce is cancelled. It is cleared before the callback runs,
        // so the callback runs once.
        pendingAuth?.takeIf { it.first != null }?.let {
            pendingAuth = null
            it.second()
        }
        // The holder is reset only while it still points at this model's callback, not one set by
        // another owner.
        if (cityPhotos.onLoginRequired === cityPhotosCallback) {
            cityPhotos.onLoginRequired = null
            cityPhotos.clear()
        }
        jobTracker.clear()

        val tracker = sessionState
        // Marked closed and given a new epoch before stopping, so work started under the old epoch
        // can tell it is stale.
        tracker.enabled = false
        tracker.navigationId += 1L
        tracker.cancelActiveVisit()
        tracker.pendingJob?.cancel()
        tracker.pendingJob = null
        tracker.scope.cancel()
    }

    /** Marks the pending share as handled and clears it. */
    fun consumePendingShare() {
        getPendingShare()?.let {
            // Recorded as "documentNonce:intentId", the same key format used by consumeInvite and
            // discardIntent.
            handledKeys += "${it.documentNonce}:${it.intentId}"
            // An invite for the same intent is consumed along with its share.
            if (pendingInvite?.intentId == it.intentId) pendingInvite = null
        }
        setPendingShare(null)
    }

    /** Cancels the roadbooks login sheet: the pending share is dropped. */
    fun cancelJalvenorLogin() {
        consumePendingShare()
    }

    /** After the sheet's login, loads the session only if [share] is still the pending share. */
    fun completeJalvenorLogin(share: JalvenorLogin) {
        if (getPendingShare() == share) loadCanvas()
    }

    /** Consumes the pending invite if it matches and returns the target to open, or null. */
    fun consumeInvite(
        intentId: String,
        documentNonce: String,
        grantUrl: String?,
        redirectPath: String?,
    ): String? {
        val invite = pendingInvite
        // The invite must match both ids, belong to the current user and be used in trips mode.
        if (invite == null || !isTrips() || invite.intentId != intentId || invite.documentNonce != documentNonce || invite.accountScope != getUserName()) return null
        // A non-empty redirectPath must equal grantUrl, so it can never send the user anywhere
        // other than the matched grant URL.
        if (grantUrl.isNullOrBlank() || !GrantManager.worksPattern.matches(grantUrl) || redirectPath != null && redirectPath.isNotEmpty() && redirectPath != grantUrl) return null
        pendingInvite = null
        handledKeys += "$documentNonce:$intentId"
        // An empty or null redirectPath falls back to grantUrl, e.g. "" gives grantUrl.
        return redirectPath?.takeIf { it.isNotEmpty() } ?: grantUrl
    }

    fun getUserName(): String? = userName.value

    fun isTrips(): Boolean = isTripsFlag.value
    fun getPendingShare(): JalvenorLogin? = pendingShare.value

    fun getSession(): XpSession? = session.value

    /** Parses a shared link and publishes the matching event; unparsable links are ignored. */
    suspend fun resolveLink(s: String) {
        val parsed = try {
            client.parseLink(s)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (parsed == null) {
            return
        }
        // A caller cancelled during parsing publishes no event.
        currentCoroutineContext().ensureActive()
        when (parsed.linkKind) {
            // A link without a token publishes nothing, and other link kinds are ignored.
            LinkKind.PUBLIC_SHARE -> parsed.token?.let { setEvent(PublicShare(it)) } ?: return
            LinkKind.INVITATION -> parsed.token?.let { setEvent(Invitation(it)) } ?: return
            LinkKind.EMAIL_BIND -> parsed.token?.let { setEvent(EmailBind(it)) } ?: return
            else -> {}
        }
    }

    /** Offers a share request; returns true only when it was accepted as the pending share. */
    fun offerShare(kind: String, intentId: String, documentNonce: String): Boolean {
        // Only one share can be pending at a time, and only the kinds "travel" and "personal" are
        // accepted.
        if (kind !in listOf("travel", "personal") || getPendingShare() != null) return false
        // A travel share needs a pending invite with the same intent and document; a personal
        // share needs no invite.
        if (kind == "travel" && (pendingInvite?.intentId != intentId || pendingInvite?.documentNonce != documentNonce)) return false
        setPendingShare(JalvenorLogin(kind, intentId, documentNonce))
        return true
    }

    /** Starts the session load once and returns its job; an active load is reused. */
    fun loadCanvas(): Job {
        // After clearing, callers still get a job to join, but it loads nothing.
        if (cleared) return viewModelScope.launch(block = RefreshCoroutine(2, null) as suspend CoroutineScope.() -> Unit)
        loadRequested = true
        // A finished or cancelled load is not reused; it starts a fresh one.
        loadJob?.takeIf { it.isActive }?.let { return it }
        // Started only after loadJob is assigned, so the body never runs while loadJob still
        // points at the previous job.
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
            collectSessions(this@PlanViewModel)
        }
        loadJob = job
        job.start()
        return job
    }

    /** Restores authentication, waits for the session load and binds the analytics queue to it. */
    suspend fun restoreAuth() {
        try {
            client.authRestore()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed restore still goes on to load the session.
        }
        // The session is loaded even when the restore failed.
        loadCanvas().join()
        currentCoroutineContext().ensureActive()
        // Clearing can happen while waiting on the join above.
        if (cleared) return
        // A mode chosen earlier is kept.
        if (mode.value == null)
            mode.value = (if (isTrips()) "trips" else "roadbooks")
        loading.value = (true)
        val session = getSession()
        val queue = analytics
        if (session != null && queue != null) {
            val generation = session.generation
            // A disabled queue, or one already bound to a client, is never rebound.
            if (!queue.disabled && queue.client == null) {
                queue.client = client
                queue.generation = generation
                // The stamping runs only once per queue, even across several models.
                if (!queue.generationStamped) {
                    queue.generationStamped = true
                    // Entries queued before the session existed take its generation.
                    val pending = queue.pending.toList()
                    // Entries are rebuilt in their original order with the session's generation.
                    queue.pending.clear()
                    for (entry in pending) {
                        queue.pending.addLast(AnalyticsEntry(entry.type, entry.params, generation))
                    }
                }
                queue.start()
            }
            return
        }
        if (queue != null) {
            // Without a session the queue is disabled, so later restores never bind it.
            queue.disabled = true
            queue.reset()
            queue.client = null
            queue.generation = null
        }
    }

    /** Drops every pending state that belongs to [nonce]. */
    fun forgetNonce(nonce: String) {
        if (pendingAuth?.first == nonce) pendingAuth = null
        if (pendingNonce == nonce) pendingNonce = null
        // This also records the handled key and drops an invite with the same intent.
        if (getPendingShare()?.documentNonce == nonce) consumePendingShare()
        if (pendingInvite?.documentNonce == nonce) pendingInvite = null
        // Handled keys for this nonce are forgotten, so its intents can be handled again.
        handledKeys.removeAll { it.startsWith("$nonce:") }
    }

    /** Drops the pending invite and share for the given intent and document. */
    fun discardIntent(intentId: String, documentNonce: String) {
        if (pendingInvite?.intentId == intentId && pendingInvite?.documentNonce == documentNonce) {
            pendingInvite = null
            // The invite is recorded as handled, so it cannot be used again.
            handledKeys += "$documentNonce:$intentId"
        }
        if (getPendingShare()?.intentId == intentId && getPendingShare()?.documentNonce == documentNonce) {
            consumePendingShare()
        }
    }

    fun setEvent(event: ShareLink?) {
        eventState.value = event
    }

    fun setPendingShare(request: JalvenorLogin?) {
        pendingShare.value = request
    }
}
