/*
 * Holds the reminder screen state as Compose state and drives it through suspend calls to the core
 * client. bind stores the canvas id in saved state, and the target, query and list calls read it
 * through resolveCanvasId, so bind must run first. loadTargets fetches the targets, fans out one
 * loadReservationItem per item, then refreshes reminders. Each catch rethrows cancellation so
 * coroutine cancellation still propagates.
 */
package app.reminder

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpReminderItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

// ViewModel：加载预约目标并逐项查询预约信息，拉取、订阅与取消提醒；依赖 CoreClientApi。
@HiltViewModel
class ReminderViewModel @Inject constructor(
    val client: CoreClientApi,
    private val savedState: SavedStateHandle,
) : ViewModel() {
    val targetItems = mutableStateOf(emptyList<ReservationItemState>())
    val targetCount = mutableStateOf(0)
    private var cachedCanvasId: String? = null
    val isLoading = mutableStateOf(false)
    val loadFailed = mutableStateOf(false)
    /**
     * Guard against repeat loads; it is cleared again only on cancellation or when the target
     * fetch failed.
     */
    private var hasLoadedTargets = false
    val reminders = mutableStateOf(emptyList<XpReminderItem>())
    val message = mutableStateOf<String?>(null)
    /**
     * Read before and after each item query; a result is applied only if this value is unchanged.
     */
    private var activeQueryRequestId: Long? = null

    // Set while the trip screen is bound to this canvas; its close clears it.
    var armed = false

    fun bind(canvasId: String) {
        savedState["canvasId"] = canvasId
        armed = true
    }

    fun resolveCanvasId(): String {
        cachedCanvasId?.let { return it }
        return checkNotNull(savedState.get<String>("canvasId"))
    }

    suspend fun subscribeAppReminder() {
        try {
            client.reminderSubscribe()
            // The list shows the reminders the subscription set.
            reminders.value = client.reminderList(resolveCanvasId()).items
            message.value = "已设置开售提醒"
        } catch (error: CoreException) {
            // Only this stable code gets the pending-channel text; other core errors show their
            // own message or the fallback.
            message.value = if (error.stableCode == "APP_CHANNEL_PENDING") {
                "App 提醒即将开放"
            } else {
                error.displayMessage ?: "暂时无法设置提醒"
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            message.value = "暂时无法设置提醒"
        }
    }

    fun setLoading(value: Boolean) {
        isLoading.value = value
    }

    suspend fun loadTargets() {
        if (hasLoadedTargets) return
        // Set before any suspension, so a second call made while a load is running returns at
        // once.
        hasLoadedTargets = true
        setLoading(true)
        loadFailed.value = false
        targetCount.value = 0
        try {
            val loadedTargets = client.reservationTargets(resolveCanvasId()).targets
            targetItems.value = loadedTargets.map { target ->
                ReservationItemState(target = target)
            }
            setLoading(false)
            // Waits for every child query; loadReservationItem swallows non-cancellation errors
            // itself, so one failed item marks only that item FAILED and never sets loadFailed.
            coroutineScope {
                targetItems.value.forEach { item ->
                    launch {
                        loadReservationItem(item.key)
                    }
                }
            }
        } catch (error: Exception) {
            if (error is CancellationException) {
                hasLoadedTargets = false
                setLoading(false)
                throw error
            }
            loadFailed.value = true
        }
        // Runs whether or not targets loaded; a non-cancellation failure here is ignored and keeps
        // the previous reminders.
        try {
            reminders.value = client.reminderList(resolveCanvasId()).items
        } catch (error: Exception) {
            if (error is CancellationException) {
                hasLoadedTargets = false
                throw error
            }
        } finally {
            // 目标加载失败时允许重新加载
            if (loadFailed.value) {
                hasLoadedTargets = false
                // Example: if reservationTargets throws, isLoading stays true through the reminder
                // fetch and is cleared only here.
                setLoading(false)
            }
        }
    }

    suspend fun loadReservationItem(key: String) {
        val target = targetItems.value.firstOrNull { it.key == key } ?: return
        val poiId = target.target.poiId ?: return
        val requestId = activeQueryRequestId
        target.status = ReservationLoadState.LOADING
        try {
            val view = client.reservationQuery(resolveCanvasId(), listOf(poiId))
            coroutineContext.ensureActive()
            // 请求标识已变化或目标已不在列表中时丢弃结果
            if (activeQueryRequestId != requestId) return
            // Identity check, so a new state object with the same key still rejects this result.
            if (targetItems.value.none { it === target }) return
            // Prefers the entry with the same poiId, else the first; an empty list makes first()
            // throw NoSuchElementException, caught below as FAILED.
            target.loadedItem = view.items.find { it.poiId == poiId } ?: view.items.first()
            target.status = ReservationLoadState.DONE
        } catch (error: Exception) {
            if (requestId == activeQueryRequestId) {
                if (targetItems.value.any { it === target }) {
                    target.status = ReservationLoadState.FAILED
                }
            }
            // The item is marked FAILED before a cancellation is rethrown, so a cancelled query
            // also leaves FAILED.
            if (error is CancellationException) throw error
        }
    }

    suspend fun cancelReminder(id: Long) {
        try {
            client.reminderCancel(id)
            // Removes the reminder locally only after the server call succeeds; on failure the
            // list is unchanged.
            reminders.value = reminders.value.filterNot { it.id == id }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            message.value = "取消失败，请重试"
        }
    }

    fun getTargetItems() = targetItems.value
}
