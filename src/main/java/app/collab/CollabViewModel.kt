/*
 * Holds one canvas's collaboration state for Compose screens: the fetched record, its load state,
 * invite, poster, invite link and error, each in snapshot state. The canvas id comes from
 * cachedCanvasId, or else from the saved-state handle that bind fills. refresh and loadCollab
 * fetch the record through the client. createInvite and createInvitePoster need manage rights and
 * return early while actionInProgress is set. Client failures become CollabUiError values holding
 * a string resource and, for CoreException, its display message, while cancellation is rethrown.
 */
package app.collab

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixtanor.core.shared.CoreClientApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.jalvenor.LoadCanvasJob
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpInvite
import com.ixtanor.core.shared.XpPoster
import java.util.concurrent.CancellationException
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@HiltViewModel
class CollabViewModel @Inject constructor(
    val client: CoreClientApi,
    private val savedState: SavedStateHandle,
) : ViewModel() {
    /**
     * Takes priority over the saved-state id in getCanvasId, so setting it overrides what bind
     * stored.
     */
    var cachedCanvasId: String? = null
    /**
     * Set when a load starts and cleared only on failure. After one successful load, loadCollab
     * returns at once until refresh resets it.
     */
    private var collabLoading = false
    private val collabState = mutableStateOf(LoadState.IDLE)
    /**
     * Reference equality makes each newly fetched XpCollab notify readers, even when it equals the
     * previous one.
     */
    internal val collab = mutableStateOf<XpCollab?>(null, referentialEqualityPolicy())
    private val errorState = mutableStateOf<CollabUiError?>(null)
    val pendingState = mutableStateOf<String?>(null)
    private val actionInProgress = mutableStateOf(false)
    private val invite = mutableStateOf<XpInvite?>(null)
    private val poster = mutableStateOf<XpPoster?>(null)
    private val inviteUrl = mutableStateOf<String?>(null)
    private val processing = mutableStateOf(false)
    /** The job of the action that runs now; a superseded action's result is dropped. */
    var pendingJob: Job? = null

    /**
     * Throws IllegalStateException when neither the cache nor the saved state holds an id, for
     * example before bind.
     */
    fun getCanvasId(): String {
        val canvasId = cachedCanvasId
        if (canvasId != null) return canvasId
        val id = savedState.get<String>("canvasId")
        checkNotNull(id)
        return id
    }

    // The trip screen's binding: active while it shows this canvas; pollJob is the running
    // refresh, whose flag setPolling keeps.
    var active = false
    var pollJob: Job? = null
    val polling = mutableStateOf(false)

    fun bind(canvasId: String) {
        savedState["canvasId"] = canvasId
        active = true
    }

    fun setPolling(value: Boolean) {
        polling.value = value
    }

    /** Loads the collaboration of [canvasId] again while the screen is bound to it. */
    fun refresh(canvasId: String?) {
        // After bind("a"), refresh("b") does nothing, and an unbound screen never reaches
        // getCanvasId.
        if (!active || canvasId != getCanvasId()) return
        pollJob?.cancel()
        // A finished load keeps collabLoading set; a refresh fetches again.
        collabLoading = false
        // LAZY lets pollJob and the completion handler be in place before the load can run and
        // finish.
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) { loadCollab() }
        pollJob = job
        job.invokeOnCompletion {
            // A cancelled, superseded job finds pollJob replaced and leaves the newer job's flag
            // alone.
            if (pollJob === job) {
                pollJob = null
                setPolling(false)
            }
        }
        setPolling(true)
        job.start()
    }

    fun getCollab(): XpCollab? = collab.value

    fun getErrorState(): CollabUiError? = errorState.value

    fun getInvite(): XpInvite? = invite.value

    fun isActionInProgress(): Boolean = actionInProgress.value

    fun canManageCollab(): Boolean = collab.value?.canManage == true

    /**
     * On failure it marks FAILED and clears the flag so a later call tries again; cancellation
     * also clears the flag.
     */
    suspend fun loadCollab() {
        if (collabLoading) return
        collabLoading = true
        collabState.value = LoadState.LOADING
        try {
            val result = client.collabFetch(getCanvasId())
            collab.value = result
            collabState.value = LoadState.READY
        } catch (e: Exception) {
            collabLoading = false
            // Rethrown so coroutine cancellation propagates instead of showing as a failed load.
            if (e is CancellationException) throw e
            collabState.value = LoadState.FAILED
        }
    }

    /**
     * The Boolean comes from runCollabAction. onSuccess, if given, is passed on as a lambda that
     * calls its run.
     */
    suspend fun launchAction(
        action: XpCollabAction,
        target: String? = null,
        loadCollab: Job? = null,
        onSuccess: LoadCanvasJob? = null,
    ): Boolean = coroutineScope {
        // Waits for the given job before the result is handed back, so the caller sees that work
        // done too.
        runCollabAction(null, action, target, onSuccess?.let { job -> { job.run() } }).also { loadCollab?.join() }
    }

    suspend fun createInvitePoster() {
        if (!canManageCollab()) return
        if (isActionInProgress()) return
        actionInProgress.value = true
        processing.value = true
        // Clearing the old poster and link first means a failure leaves neither shown.
        poster.value = null
        inviteUrl.value = null
        try {
            val createdInvite = client.inviteCreate(getCanvasId())
            // A null or blank URL makes checkNotNull throw IllegalStateException, which the
            // generic handler turns into the poster error with no message.
            val url = createdInvite.url?.takeIf { it.isNotBlank() }
            checkNotNull(url)
            inviteUrl.value = url
            val builtPoster =
                client.posterBuild(
                    getCanvasId(),
                    url,
                )
            poster.value = builtPoster
            errorState.value = null
        } catch (e: CoreException) {
            errorState.value = CollabUiError(R.string.collab_poster_failed, e.displayMessage)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            errorState.value = CollabUiError(R.string.collab_poster_failed, null)
        } finally {
            processing.value = false
            actionInProgress.value = false
        }
    }

    /**
     * Stores the created invite, or an error with the invite-creation string.
     */
    suspend fun createInvite() {
        if (!canManageCollab()) return
        if (isActionInProgress()) return
        actionInProgress.value = true
        try {
            val result = client.inviteCreate(getCanvasId())
            invite.value = result
            errorState.value = null
        } catch (e: CoreException) {
            errorState.value = CollabUiError(R.string.collab_invite_create_failed, e.displayMessage)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            errorState.value = CollabUiError(R.string.collab_invite_create_failed, null)
        } finally {
            actionInProgress.value = false
        }
    }

    fun setErrorState(error: CollabUiError?) {
        errorState.value = error
    }

    fun setProcessing(value: Boolean) {
        processing.value = value
    }

    /**
     * Setting this true from outside blocks both invite actions until it is cleared.
     */
    fun setActionInProgress(value: Boolean) {
        actionInProgress.value = value
    }
}
