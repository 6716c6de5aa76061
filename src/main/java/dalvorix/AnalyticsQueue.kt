package dalvorix

import android.app.Activity
import com.ixtanor.core.shared.AnalyticsLaunchType
import com.ixtanor.core.shared.CoreClientApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * One queued analytics event; [generation] is the session generation it belongs to. App-open
 * entries carry their time and the foreground duration before them.
 */
data class AnalyticsEntry(
    val type: Any?,
    val params: Any? = null,
    val generation: Long? = null,
    val timestamp: Long = 0L,
    val duration: Long? = null,
)

/**
 * App-open analytics: ActivityTracker queues a COLD or WARM launch entry when the app comes to the
 * foreground; the entries reach the core once a session has bound the queue to a client.
 */
object AnalyticsQueue {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    var flushJob: Job? = null
    val startedActivities = HashSet<Activity>()
    var tracking = true
    var state = ForegroundState.NOT_FOREGROUND_YET
    var suppressed = false
    var pendingLaunch = false
    var lastLaunch: Long? = null
    val pending = ArrayDeque<AnalyticsEntry>()
    var disabled = false
    var client: CoreClientApi? = null
    var generation: Long? = null
    var generationStamped = false
    var active: Boolean = false
    var lastGeneration: Long? = null
    private var launchId = 0L

    fun start() {
        active = true
        flush()
    }

    fun reset() {
        active = false
        pending.clear()
    }

    /** Sends the queued entries in order; without a bound client they stay queued. */
    fun flush() {
        val core = client ?: return
        if (disabled || !active) return
        while (pending.isNotEmpty()) {
            val entry = pending.removeFirst()
            val id = ++launchId
            scope.launch {
                runCatching { core.analyticsAppOpened(entry.type as AnalyticsLaunchType, id, entry.duration ?: 0L) }
            }
        }
    }
}
