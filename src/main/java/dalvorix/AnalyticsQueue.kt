package dalvorix

import com.ixtanor.core.shared.CoreClientApi

/** One queued analytics event; [generation] is the session generation it belongs to. */
data class AnalyticsEntry(val type: Any?, val params: Any?, val generation: Long?)

/**
 * App-wide analytics queue. Entries wait in [pending] until a screen model binds the queue to a
 * client and a session generation.
 */
object AnalyticsQueue {
    var client: CoreClientApi? = null
    var generation: Long? = null
    var disabled: Boolean = false
    var generationStamped: Boolean = false
    val pending = ArrayDeque<AnalyticsEntry>()
    var started: Boolean = false

    fun start() {
        started = true
    }

    fun reset() {
        started = false
        pending.clear()
    }
}
