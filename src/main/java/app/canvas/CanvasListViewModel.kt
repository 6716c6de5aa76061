/*
 * Keeps the trip list screen's state in Compose state holders and loads the list from
 * CoreClientApi. Each fetchCanvas call takes a new sessionId token, and its coroutine applies the
 * result and calls completion only while that token is current. A tracked load also records an
 * AttemptState, which onListLoaded keeps only if isCacheValid still matches; resetSession bumps
 * sessionGeneration and so invalidates it. Removal starts when openItem stores a
 * ConfirmRemovalRequest in pending, which CanvasActions kind 2 checks against busy before
 * launching the removal into loadJob.
 */
package app.canvas

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.elnotra.CityImageSessionHolder
import app.zalvera.PreviewState
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCanvasList
import com.ixtanor.core.shared.XpCanvasListItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import dalvorix.PageTracker
import java.util.LinkedHashSet

@HiltViewModel
class CanvasListViewModel @Inject constructor(
    val client: CoreClientApi,
    cityPhotos: CityImageSessionHolder,
) : ViewModel() {
    val cityPhotos: CityImageSessionHolder = cityPhotos

    /**
     * Holds the removal job that CanvasActions kind 2 launches; reset() detaches it before
     * cancelling it.
     */
    var loadJob: Job? = null

    var refreshing: Boolean by mutableStateOf(false)

    val items: MutableState<List<XpCanvasListItem>> = mutableStateOf<List<XpCanvasListItem>>(emptyList<XpCanvasListItem>())

    internal val filter: MutableState<TripsUiState> = mutableStateOf<TripsUiState>(TripsUiState.ALL)

    private val sortMode: MutableState<SortMode> = mutableStateOf<SortMode>(SortMode.DEFAULT)

    private val fetchedAtMs: MutableState<Long?> = mutableStateOf<Long?>(null)

    private val pending: MutableState<TripsEvent?> = mutableStateOf<TripsEvent?>(null)

    private val active: MutableState<Boolean> = mutableStateOf<Boolean>(false)

    private val busy: MutableState<Boolean> = mutableStateOf<Boolean>(false)

    private val selectedId: MutableState<String?> = mutableStateOf<String?>(null)

    private val query: MutableState<String?> = mutableStateOf<String?>(null)

    private val currentTransition: MutableState<PreviewState?> = mutableStateOf<PreviewState?>(null)

    /**
     * Exposed read-only through revision; only refresh increments it.
     */
    private val refreshToken: MutableState<Long> = mutableStateOf<Long>(0L)

    private val collected: LinkedHashSet<Any> = LinkedHashSet<Any>()

    /**
     * Each fetch and onCleared increment this, and a load coroutine applies its list only if the
     * value still equals its token. For example, if fetch A sets 1 and fetch B sets 2, A finishing
     * later sees 2 and drops its result.
     */
    var sessionId: Long = 0L

    var resetPending: Boolean = false

    /**
     * Incremented by resetSession; an attempt records it at fetch time, so any reset in between
     * makes isCacheValid fail.
     */
    var sessionGeneration: Long = 0L

    var listVersion: Long = 0L

    private val appliedVersion: MutableState<Long?> = mutableStateOf<Long?>(null)

    var cachedSession: AttemptState? = null

    fun getCurrentTransition(): PreviewState? = currentTransition.value

    fun setBusy(value: Boolean) { busy.value = value }

    fun setPending(value: TripsEvent?) { pending.value = value }

    fun setSelectedId(value: String?) { selectedId.value = value }

    fun setQuery(value: String?) { query.value = value }

    // The query holds the selected canvas id; refresh(id) sets it and bumps the revision.
    val selectedCanvasId: String? get() = query.value

    val revision: State<Long> get() = refreshToken

    fun selectCanvas(canvasId: String) = refresh(canvasId)

    // The pane is the pending confirmation; closing one that was already replaced keeps the newer one.
    val pane: TripsEvent? get() = pending.value

    fun closePane(pane: TripsEvent?) { if (pending.value === pane) pending.value = null }

    /**
     * Compared by identity, so passing the stored transition again does nothing; otherwise the old
     * one is logged as replaced and retired before the new one is stored and logged as accepted.
     */
    fun setCurrentTransition(transition: PreviewState?) {
        if (currentTransition.value !== transition) {
            currentTransition.value?.analytics?.logTransition(OWNER, "replaced")
            currentTransition.value?.retire()
            currentTransition.value = transition
            transition?.analytics?.logTransition(OWNER, "accepted")
        }
    }

    override fun onCleared() {
        val transition = currentTransition.value
        if (transition != null) {
            finishTransition(transition)
        }
        // Moving the session on makes any in-flight load skip both its list and its completion
        // after the model is cleared.
        sessionId += 1L
        resetSession()
        reset()
    }

    private fun reset() {
        // The job is taken and the field nulled first, and the job is cancelled only after busy
        // and the confirmation are reset.
        val job = loadJob
        loadJob = null
        pending.value = null
        selectedId.value = null
        busy.value = false
        job?.cancel()
    }

    internal fun refresh(id: String) {
        val transition = currentTransition.value
        if (transition != null) {
            finishTransition(transition)
        }
        resetSession()
        // The token is bumped even when id equals the current query, so observers of revision see
        // every refresh.
        refreshToken.value += 1L
        query.value = id
    }

    internal fun loadCanvas(canvasId: String, completion: () -> Unit) {
        refreshing = true
        // With no tracker, fetchCanvas creates no attempt, so onListLoaded receives null and
        // clears the cache.
        fetchCanvas(null, canvasId, completion)
    }

    private fun fetchCanvas(tracker: PageTracker?, canvasId: String, completion: () -> Unit) {
        // Taking a fresh token here supersedes every load still in flight; the generation is
        // captured so that a reset during the load can be detected.
        val sessionToken = sessionId + 1L
        sessionId = sessionToken
        val generation = sessionGeneration
        clearCache()
        val visitId = tracker?.visitId("canvas_list")
        // Only a tracked page visit gets an attempt that can later be matched against the loaded list.
        val contextHandle = if (tracker != null && visitId != null) {
            AttemptState(tracker, visitId, sessionToken, generation).also {
                cachedSession = it
            }
        } else {
            null
        }
        viewModelScope.launch {
            val list = loadList()
            // completion runs only for the current load, even when the list is null, so a
            // superseded caller is never called back.
            if (sessionId == sessionToken) {
                if (list != null) onListLoaded(list, contextHandle)
                completion()
            }
        }
    }

    // Without a network the core's cached list is shown; any other failure keeps the list as it is.
    private suspend fun loadList(): XpCanvasList? {
        return try {
            client.canvasList()
        } catch (e: CoreException) {
            // Only categories in NETWORK_CATEGORIES fall back to the cache; a CoreException from
            // the cache call also yields null, and other exception types are not caught here.
            if (e.category !in NETWORK_CATEGORIES) return null
            try {
                client.canvasListCache()
            } catch (cacheError: CoreException) {
                null
            }
        }
    }

    /** The message of the last failed removal, shown in its confirmation until it is closed. */
    fun getSelectedId(): String? = selectedId.value

    /** Drops the pending confirmation and its message before a new list action starts. */
    internal fun clearTransientState() {
        setPending(null)
        setSelectedId(null)
    }

    /** Ends the list's intro presentation of the current trip, as when the list is left. */
    internal fun retireListPresentation() {
        val transition = currentTransition.value ?: return
        transition.analytics.logTransition(OWNER, "retired")
        finishTransition(transition)
    }

    private fun clearCache() {
        val cached = cachedSession
        cachedSession = null
        appliedVersion.value = null
        cached?.job?.cancel(null)
    }

    // An attempt is still valid while no newer load or session reset happened and the page visit is unchanged.
    internal fun isCacheValid(context: AttemptState): Boolean {
        // For example, an attempt whose endTime is 3 and duration is 5 stays valid only while
        // sessionId is 3 and sessionGeneration is 5; a single resetSession makes the generation 6
        // and the check fails.
        if (context.endTime == sessionId && context.duration == sessionGeneration) {
            val visitId = context.adapter.visitId("canvas_list")
            if (visitId != null && visitId == context.startTime) {
                return true
            }
        }
        return false
    }

    internal fun isBusy(): Boolean = busy.value

    internal fun allItems(): List<XpCanvasListItem> = items.value

    internal fun resetSession() {
        sessionGeneration += 1L
        resetPending = false
        clearCache()
    }

    internal fun openItem(item: XpCanvasListItem) {
        val contextHandle = this
        if (contextHandle.isBusy()) {
            return
        }
        contextHandle.resetSession()
        contextHandle.setSelectedId(null)
        // Owners get a destructive confirmation; kind 2 of CanvasActions later matches this
        // request by item id.
        contextHandle.setPending(ConfirmRemovalRequest(item = item, destructive = item.role == MemberRole.OWNER))
    }

    internal fun finishTransition(transition: PreviewState) {
        // Ownership is read before retire so that the log records whether this was the stored
        // transition; the field is cleared only in that case.
        val owned = currentTransition.value === transition
        transition.analytics.logTransition(OWNER, "finished", CURRENT to owned)
        transition.retire()
        if (currentTransition.value === transition) {
            currentTransition.value = null
        }
    }

    internal fun getQuery(): String? = query.value

    internal fun getPending(): TripsEvent? = pending.value

    internal fun onListLoaded(list: XpCanvasList, contextHandle: AttemptState?) {
        items.value = list.items
        fetchedAtMs.value = list.fetchedAtMs
        listVersion += 1L
        val version = listVersion
        // The attempt is kept only if it is still cachedSession and passes isCacheValid; in that
        // case the fifth applied list, for example, stores 5 as its deadline and in
        // appliedVersion.
        if (contextHandle != null && cachedSession === contextHandle && isCacheValid(contextHandle)) {
            contextHandle.deadline = version
            appliedVersion.value = version
            return
        }
        clearCache()
    }

    internal fun visibleItems(): List<XpCanvasListItem> {
        // The when covers every TripsUiState value; TRIP and JALVENOR keep only the matching
        // ContentKind, in list order.
        return when (filter.value) {
            TripsUiState.ALL -> allItems()
            TripsUiState.TRIP -> allItems().filter { it.kind == ContentKind.TRIP }
            TripsUiState.JALVENOR -> allItems().filter { it.kind == ContentKind.ROAD_TRIP_ROUTE }
        }
    }

    internal fun pickFeatured(): XpCanvasListItem? {
        val starred = visibleItems().filter { it.starred }
        // Returns null when no visible item is starred. Only a strictly smaller candidate replaces
        // best, so the first of equal items wins; starredAtMs 50 and 20 pick the item at 20.
        var best = starred.firstOrNull() ?: return null
        for (candidate in starred.drop(1)) {
            if (starredComparator.compare(best, candidate) > 0) {
                best = candidate
            }
        }
        return best
    }

    internal fun buildRemainder(): List<XpCanvasListItem> {
        // Without a featured item the visible list is returned unchanged; otherwise every item
        // with the featured id is dropped, and starred items come before unstarred ones, each
        // group in list order.
        val f = pickFeatured() ?: return visibleItems()
        val rest = visibleItems().filter { it.id != f.id }
        return rest.filter { it.starred } + rest.filter { !it.starred }
    }
}

// Orders starred items; the smallest one is featured.
private val starredComparator: Comparator<XpCanvasListItem> = compareBy({ it.starredAtMs }, { it.id })

private const val CURRENT: String = "current"

private val NETWORK_CATEGORIES = setOf(
    CoreErrorCategory.OFFLINE,
    CoreErrorCategory.NEEDS_NETWORK,
    CoreErrorCategory.TIMEOUT,
    CoreErrorCategory.TLS,
)

private const val OWNER: String = "trips_owner"
