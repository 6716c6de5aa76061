/*
 * Keeps a stack of page names and a navigation counter, and sends page, feature and attempt events
 * through client from a main-thread coroutine scope. Pushing a page, or popping the top page,
 * cancels any active visit, increments navigationId and clears the dedup keys, so work started
 * under an older navigation is discarded. Tracked pages get an ActiveVisit whose deferred result
 * records whether the active visible call succeeded, and verifyVisit waits on it. Other pages only
 * get a non-active visible event. The paused and enabled flags gate every report.
 */
package dalvorix

import com.ixtanor.core.shared.AnalyticsProp
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpAnalyticsAttempt
import com.ixtanor.core.shared.XpCanvas
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 页面跟踪：维护页面栈与当前访问状态，并经 client 上报页面事件。
 */
class PageTracker(val client: CoreClientApi) {

  /**
   * SupervisorJob keeps one failing launched report from cancelling the scope or the other
   * reports, and Main runs the launched bodies on the main thread.
   */
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /** 页面栈，未跟踪的页面也会 push/pop */
  internal val pageStack = ArrayDeque<String>()

  /** 当前被跟踪页面的访问 */
  private var activeVisit: ActiveVisit? = null

  /** 去重 key 集合 */
  internal val pendingKeys = mutableSetOf<String>()

  /** 递增的 navigationId */
  var navigationId: Long = 0L

  /** 启用标记 */
  var enabled: Boolean = true

  /** 暂停标记 */
  var paused: Boolean = false

  // ── 活跃访问 ──

  private data class ActiveVisit(
    val pageName: String,
    val navigationId: Long,
    val result: CompletableDeferred<Boolean> = CompletableDeferred(),
    var job: Job? = null
  )

  // ── 公共 API ──

  fun pushPage(pageName: String) {
    // 重复 push 同一页面则忽略
    if (pageStack.lastOrNull() == pageName) return

    /**
     * The previous page's visit is ended first, so anyone waiting on its result receives false.
     */
    cancelActiveVisit()
    navigationId++
    pageStack.addLast(pageName)
    /**
     * Dedup for type-1 reports lasts only one navigation, so a new page may resend the same
     * payload.
     */
    pendingKeys.clear()

    if (enabled) {
      if (isTrackedPage(pageName)) {
        startVisit()
      } else {
        scope.launch { pageVisibleCoroutine(pageName) }
      }
    }
  }

  fun popPage(pageName: String) {
    // lastIndexOf targets the newest entry: popping a from [a, b, a] removes index 2.
    val idx = pageStack.lastIndexOf(pageName)
    if (idx < 0) return

    val isTop = (idx == pageStack.size - 1)

    if (isTop || activeVisit?.pageName == pageName) {
      // 先取消当前的 active visit
      cancelActiveVisit()
    }

    // navigationId changes only when the top changes, so removing a lower entry leaves pending
    // work for the top page valid.
    if (isTop) navigationId++
    pageStack.removeAt(idx)

    if (isTop && enabled) {
      scope.launch {
        runCatching { client.analyticsPageInactive(pageName = pageName, screenId = "", inputEventName = "") }
      }
    }

    if (isTop && enabled) {
      pendingKeys.clear()
      val next = pageStack.lastOrNull()
      // Example: after b is popped from [a, b, a], the stack is [a, a]. Popping the top a leaves
      // next equal to a, so no new visible event is sent.
      if (next != null && next != pageName) {
        if (isTrackedPage(next)) {
          startVisit()
        } else {
          scope.launch { pageVisibleCoroutine(next) }
        }
      }
    }
  }

  // ── 开始尝试 ──

  suspend fun beginAttempt(
    action: String,
    pageName: String,
    fields: List<AnalyticsProp>
  ): XpAnalyticsAttempt? {
    if (paused || !enabled || pageStack.lastOrNull() != pageName) return null
    // navigationId is captured before the suspend call so that a navigation during it can be
    // detected afterwards.
    val nav = navigationId
    return try {
      val attempt = client.analyticsBeginAttempt(
        action = action,
        context = pageName,
        fields = fields
      )
      // The attempt is already begun on the client, but it is dropped if the page, navigation or
      // flags changed while waiting.
      if (!paused && enabled && navigationId == nav && pageStack.lastOrNull() == pageName) {
        attempt
      } else {
        null
      }
    } catch (_: Exception) {
      null
    }
  }

  // ── 详情页 ──

  /** 详情加载完成：在详情页 canvas_workspace 上报 canvas.detail_loaded（带 revision），revision 为 null 时不报 */
  fun onDetailLoaded(revision: Long?) {
    if (revision == null || paused || !enabled) return
    scope.launch {
      runCatching {
        client.analyticsFeature("canvas.detail_loaded", 1, DETAIL_PAGE, listOf(AnalyticsProp.int("revision", revision)))
      }
    }
  }

  /** 功能使用：在 pageName 上报 featureId，计 count 次 */
  fun trackFeatureUse(featureId: String, count: Int, pageName: String) {
    if (paused || !enabled) return
    scope.launch {
      runCatching { client.analyticsFeature(featureId, count, pageName) }
    }
  }

  /** 画布状态：画布与同步标志经 reportEvent 上报，同一导航内相同状态只报一次 */
  fun onCanvasState(canvas: XpCanvas?, syncing: Boolean) {
    // A null canvas or null canvasId reports nothing.
    val canvasId = canvas?.canvasId ?: return
    // Type 1 dedups, so repeating {"canvas_id":"c1","syncing":true} in one navigation sends once;
    // toggling syncing sends again.
    reportEvent(DETAIL_PAGE, 1, "{\"canvas_id\":\"$canvasId\",\"syncing\":$syncing}")
  }

  // ── 内部实现 ──

  /** 决定 key 是否重复，再调用对应 API */
  fun reportEvent(pageName: String, type: Int, payload: String) {
    if (paused || !enabled) return
    if (type == 1) { // type 为 1 时同一 page+payload 不重复发
      val dedupKey = "$pageName|$payload"
      if (!pendingKeys.add(dedupKey)) return
    }
    // Every type is sent as analyticsAttemptCompleted; type only controls dedup.
    scope.launch {
      runCatching {
        client.analyticsAttemptCompleted(
          screenId = "", pageName = pageName, inputEventName = "",
          payloadJson = payload, reactionName = null, blocks = emptyList()
        )
      }
    }
  }

  fun startVisit() {
    cancelActiveVisit()
    // With an empty stack, nothing starts, but the earlier visit is still cancelled.
    val target = pageStack.lastOrNull() ?: return
    if (paused || !enabled || !isTrackedPage(target)) return
    val nav = navigationId
    val state = ActiveVisit(pageName = target, navigationId = nav)
    activeVisit = state
    // LAZY start lets the job and its completion handler be attached before the body can run.
    val job = scope.launch(start = CoroutineStart.LAZY) {
      val visible = runCatching { client.analyticsPageVisible(pageName = target, active = true) }.isSuccess
      state.result.complete(visible)
    }
    state.job = job
    // If the job is cancelled before the body completes the result, waiters get false; complete is
    // a no-op when a value was already set.
    job.invokeOnCompletion { state.result.complete(false) }
    job.start()
  }

  suspend fun verifyVisit(pageName: String, navigationId: Long): Boolean {
    val state = activeVisit ?: return false
    if (state.pageName != pageName || state.navigationId != navigationId) return false
    val vis = visitId(pageName) ?: return false
    if (vis != navigationId) return false
    // This suspends until the visible call finishes or the visit is cancelled.
    val ok = try { state.result.await() } catch (_: Exception) { false }
    // The identity check rejects a visit that was replaced while this was waiting.
    if (!ok || activeVisit !== state) return false
    return visitId(pageName) == navigationId
  }

  /** 页面位于栈顶且跟踪可用时返回 navigationId，否则 null */
  fun visitId(page: String): Long? {
    return if (!paused && enabled && pageStack.lastOrNull() == page) navigationId else null
  }

  fun cancelActiveVisit() {
    val state = activeVisit
    activeVisit = null
    // Completing before cancelling ensures the deferred resolves to false even when the job never
    // ran.
    state?.result?.complete(false)
    state?.job?.cancel()
  }

  var pendingJob: Job? = null

  fun startJob() {
    // Only one of these coroutines runs at a time; calls made while it is active are ignored.
    if (pendingJob?.isActive == true) return
    pendingJob = scope.launch {
      // The top page is read when the coroutine runs, not when startJob is called.
      val pageName = pageStack.lastOrNull() ?: return@launch
      pageVisibleCoroutine(pageName)
    }
  }

  companion object {
    private const val DETAIL_PAGE = "canvas_workspace"

    private fun isTrackedPage(pageName: String): Boolean {
      return pageName in listOf("canvas_list", "discovery_feed", "community_work_detail")
    }
  }
}
