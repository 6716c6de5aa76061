package app.zalvera

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.elnotra.ArticleAssetCache
import app.trip.ui2.PlanViewModel
import app.trip.ui2.SessionStateLambda
import app.webview.Binding
import app.webview.GrantManager
import app.webview.ReadingViewport
import app.webview.SessionIdentity
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpArticleList
import com.ixtanor.core.shared.XpArticleListItem
import com.ixtanor.core.shared.XpArticleReading
import com.ixtanor.core.shared.XpArticleSource
import com.ixtanor.core.shared.XpArticleTravelCandidates
import dagger.hilt.android.lifecycle.HiltViewModel
import dalvorix.PageTracker
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The roadbooks tab's reader state, shared by the route and the trips shell: the article list and
 * the open article that the reader page shows, the "make the same trip" sheet, and the reading
 * position kept for coming back. While an article or the directory is shown, the shell hides the
 * bottom bar and back goes to the reader.
 */
@HiltViewModel
class ArticleFeedViewModel @Inject constructor(
    val client: CoreClientApi,
) : ViewModel() {
    var isCommunityMode: Boolean by mutableStateOf(false)

    val directoryActive: MutableState<Boolean> = mutableStateOf(false)

    /** The session and the reader document whose page gets this state, set by the page's first call. */
    var planViewModel: PlanViewModel? = null
    var grantManager: GrantManager? = null
    var currentSession: Binding? = null
    var stateSender: ((Any?) -> Any?)? = null
    var dataStore: PageTracker? = null
    internal var sink: ArticleAssetCache? = null

    /** Bumped by every new list or article load; a load whose number is no longer current is dropped. */
    var sequence = 0L
    var loadState = "loading"
    var feedState = "loading"
    var page = "list"
    val sourceKind = mutableStateOf("official")
    var articleItems: List<XpArticleListItem> = emptyList()
    var listResult: XpArticleList? = null
    var article: XpArticleReading? = null
    var assetStates: Map<String, String> = emptyMap()
    var busy = false
    val pendingJobs = ArrayList<Job>()
    internal var pendingDelivery: LocalDelivery? = null
    internal var activeAttempt: Observation? = null

    /** Where the reader was when the tab was left; restored when the page is shown again. */
    var readingViewport: ReadingViewport? = null

    /** "Make the same trip": the request, its sheet (candidate trips) and the running create job. */
    internal var activeCreateSession: ArticleDraft? = null
    internal var detail: TravelChoice? by mutableStateOf(null)
    var activeCreateJob: Job? = null
    var candidatesPage = 0
    var openCanvas: ((String) -> Unit)? = null
    /** The intro transition over the trip just made from the article; the trips list plays it as that trip opens. */
    var transition: PreviewState? = null

    fun attach(session: PlanViewModel, policy: GrantManager, document: Binding, sender: (Any?) -> Any?) {
        if (currentSession === document) return
        planViewModel = session
        grantManager = policy
        currentSession = document
        stateSender = sender
        dataStore = session.sessionState
        attachSink()
    }

    /** The article cache the list and readings go to, made once for the reader's session. */
    fun attachSink() {
        val session = planViewModel ?: return
        if (sink == null) sink = ArticleAssetCache(null, "roadbooks", { true }, ReadJalvenorArticleAction(session))
    }

    fun isCurrentSession(key: Long): Boolean = key == sequence && currentSession?.let { grantManager?.isCurrent(it) } == true

    fun currentSourceKind(): String = sourceKind.value

    fun currentSessionKey(): SessionIdentity = SessionStateLambda(planViewModel!!, 9)() as SessionIdentity

    fun currentRoute(): String = if (page == "article") "community_work_detail" else "discovery_feed"

    /** Starts the analytics lookup of a new page visit; loads send its attempt along. */
    private fun beginObservation(document: Binding, seq: Long): Observation? {
        val tracker = dataStore ?: return null
        tracker.pushPage(currentRoute())
        val observation = Observation(document, seq, currentSessionKey(), tracker, currentRoute(), tracker.navigationId)
        observation.job = viewModelScope.async { ReadyState(this@ArticleFeedViewModel, observation)() }
        activeAttempt = observation
        return observation
    }

    internal suspend fun awaitAttempt(observation: Observation?): com.ixtanor.core.shared.XpAnalyticsAttempt? =
        runCatching { observation?.job?.await() }.getOrNull()

    internal fun isAttemptCurrent(observation: Observation): Boolean =
        activeAttempt === observation && isCurrentSession(observation.sequence) && currentSessionKey() == observation.identity

    fun cancelJobs() {
        pendingJobs.forEach { it.cancel() }
        pendingJobs.clear()
    }

    private fun startLoad(newPage: String): Long {
        cancelJobs()
        dataStore?.popPage(currentRoute())
        page = newPage
        isCommunityMode = newPage == "article"
        loadState = "loading"
        return ++sequence
    }

    fun openFeed(tab: String, cursor: Long, limit: Int, order: String?) {
        val document = currentSession ?: return
        val session = planViewModel ?: return
        val refresh = cursor == 0L && listResult != null && tab == sourceKind.value
        if (tab != sourceKind.value) articleItems = emptyList()
        sourceKind.value = tab
        article = null
        sink?.commitReading(null)
        val seq = startLoad("list")
        feedState = "loading"
        val observation = beginObservation(document, seq)
        pendingJobs += viewModelScope.launch {
            ArticleListLoader(this@ArticleFeedViewModel, observation, refresh, session, tab, seq, cursor, limit, order).load()
        }
    }

    fun openArticle(source: XpArticleSource) {
        val document = currentSession ?: return
        val session = planViewModel ?: return
        sourceKind.value = source.kindName
        article = null
        assetStates = emptyMap()
        val seq = startLoad("article")
        val observation = beginObservation(document, seq)
        pendingJobs += viewModelScope.launch {
            ArticleLoader(this@ArticleFeedViewModel, observation, source, null, session, seq).load()
        }
    }

    fun applyList(list: XpArticleList, replace: Boolean) {
        // A refresh replaces the list; otherwise an item already shown is updated in place and new
        // ones are appended.
        val merged = LinkedHashMap<XpArticleSource, XpArticleListItem>()
        if (!replace) articleItems.forEach { merged[it.source] = it }
        list.items.forEach { merged[it.source] = it }
        articleItems = merged.values.toList()
        listResult = list
        sink?.refreshCovers(articleItems)
        loadState = "ready"
    }

    fun applyReading(reading: XpArticleReading, source: XpArticleSource, pageId: Long) {
        article = reading
        loadState = "ready"
        sink?.commitReading(reading)
        notifyState()
        reading.assetIds.forEach { assetId ->
            val cache = sink ?: return@forEach
            pendingJobs += viewModelScope.launch { readyStateCheck(cache, source, reading, assetId, this@ArticleFeedViewModel, pageId) }
        }
    }

    /** The article is gone or no longer readable: it leaves the list and, if open, the page. */
    fun onSourceRemoved(source: XpArticleSource) {
        sink?.removeSource(source)
        articleItems = articleItems.filter { it.source != source }
        if (article?.source == source) article = null
        loadState = "unavailable"
        notifyState()
    }

    /** Sends the page what it shows now; LambdaDispatcher variant 1 writes it as JSON. */
    fun notifyState() {
        val session = planViewModel ?: return
        val identity = if (session.getSession()?.signedIn == true) "member" else "guest"
        stateSender?.invoke(
            LocalState(identity, loadState, currentSourceKind(), articleItems, article, assetStates, listResult, sequence, page, true),
        )
    }

    /** "Make the same trip" of the open article: the sheet opens with my trips made from it. */
    fun requestTravel(document: Binding, requestId: String) {
        val reading = article ?: return
        val session = planViewModel ?: return
        if (page != "article" || document !== currentSession) return
        activeCreateJob?.cancel()
        val draft = ArticleDraft(requestId, document, sequence, reading, currentSessionKey(), JalvenorLogger())
        activeCreateSession = draft
        candidatesPage = 0
        // A guest signs in first (the roadbooks login sheet); the request resumes once signed in.
        if (!session.isTrips()) {
            session.pendingInvite = JalvenorIntent(requestId, JalvenorSource(reading.source.kindName, reading.source.id), document.nonce, session.getUserName().orEmpty())
            if (session.offerShare("travel", requestId, document.nonce)) {
                session.pendingNonce = document.nonce
                viewModelScope.launch { JalvenorSwitchAction(this@ArticleFeedViewModel, draft, document, session)() }
            }
            return
        }
        detail = TravelChoice(loading = true)
        activeCreateJob = viewModelScope.launch { TravelCandidatesLoader(true, session, draft, this@ArticleFeedViewModel, false, 0).load() }
    }

    internal fun isCurrentJalvenorRequest(draft: ArticleDraft): Boolean =
        activeCreateSession === draft && draft.document === currentSession && currentSession?.let { grantManager?.isCurrent(it) } == true

    internal fun applyCandidates(draft: ArticleDraft, candidates: XpArticleTravelCandidates, loadingMore: Boolean) {
        val shown = if (loadingMore) detail?.items.orEmpty() else emptyList()
        candidatesPage = candidates.page
        detail = TravelChoice(
            items = shown + candidates.items,
            loading = false,
            fromCache = candidates.fromCache,
            page = candidates.page,
            pageSize = candidates.pageSize,
            totalElements = candidates.totalElements,
        )
    }

    /** The sheet's "make the same trip": begins the copy_trip attempt, then creates the trip. */
    fun createTrip() {
        val draft = activeCreateSession ?: return
        val session = planViewModel ?: return
        val tracker = dataStore
        if (detail?.creating == true) return
        detail = detail?.copy(creating = true, error = null)
        if (tracker != null) {
            val visit = tracker.visitId("community_work_detail") ?: -1L
            draft.pendingAttempt = viewModelScope.async { copyTripCoroutine(this@ArticleFeedViewModel, draft, tracker, visit, draft.identity) }
        }
        activeCreateJob = viewModelScope.launch { createArticleCoroutine(draft, this@ArticleFeedViewModel, session) }
    }

    /** A trip of the sheet made from this article before: it opens once it can be read. */
    fun continueTrip(canvasId: String) {
        val draft = activeCreateSession ?: return
        val session = planViewModel ?: return
        val choice = detail ?: return
        activeCreateJob?.cancel()
        detail = choice.copy(loading = true, selectedId = canvasId, error = null)
        activeCreateJob = viewModelScope.launch { canvasLoader(session, canvasId, this@ArticleFeedViewModel, draft, choice) }
    }

    /** A new reader document is loading: what the page was shown belongs to the old one. */
    fun navigated(url: String) {
        currentSession = null
        stateSender = null
        isCommunityMode = false
        directoryActive.value = false
    }

    internal fun isAttemptEligible(draft: ArticleDraft): Boolean = draft.identity == currentSessionKey()

    internal fun beginDetailCreate(draft: ArticleDraft) {
        detail = (detail ?: TravelChoice()).copy(creating = true, error = null)
    }

    /** The created trip as the trip screen opens it; null when the core gave no trip to open. */
    fun packTripCatalogJson(name: String, articleId: String, canvasId: String?, roadTripCanvasId: String?): String? {
        val target = canvasId?.takeIf { it.isNotBlank() } ?: roadTripCanvasId?.takeIf { it.isNotBlank() } ?: return null
        return JSONObject().put("canvasId", target).put("articleId", articleId).put("title", name).toString()
    }

    fun openRoadTripAssistantScreen(articleDetail: String, articleName: String) {
        openCanvas?.invoke(JSONObject(articleDetail).getString("canvasId"))
    }

    /** The article was already made into a trip: the page shows it again. */
    fun openExistingArticle(reading: XpArticleReading, source: XpArticleSource, document: Binding) {
        if (document === currentSession) applyReading(reading, source, sequence)
    }

    fun clearCreateState(name: String, articleId: String) {
        if (activeCreateSession?.source?.id == articleId) detail = null
    }

    /** The travel request the sheet shows, resumed by JalvenorSwitchAction once the guest has signed in. */
    internal val presentation: ArticleDraft? get() = activeCreateSession

    internal fun clearActiveRequest() = dismissLocalTravel()

    /** The sheet starts over for [draft]: its candidates load again from the first page. */
    internal fun startDetailLoad(draft: ArticleDraft) {
        activeCreateJob?.cancel()
        candidatesPage = 0
        detail = TravelChoice(loading = true)
    }

    internal fun matchesRequest(draft: ArticleDraft): Boolean = isCurrentJalvenorRequest(draft)

    internal fun launchPresentation(draft: ArticleDraft, page: Int, refresh: Boolean) {
        val session = planViewModel ?: return
        activeCreateJob = viewModelScope.launch { TravelCandidatesLoader(true, session, draft, this@ArticleFeedViewModel, refresh, page).load() }
    }

    fun dismissLocalTravel() {
        activeCreateJob?.cancel()
        activeCreateJob = null
        activeCreateSession = null
        detail = null
    }
}
