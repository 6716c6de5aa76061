/*
 * Tracks one tab observation. The binding, identity, tracker and revision are fixed at
 * construction, while callers update attempt, job and active afterwards.
 */
package app.zalvera

import app.coroutines.LaunchedJob
import app.webview.Binding
import app.webview.SessionIdentity
import com.ixtanor.core.shared.XpAnalyticsAttempt
import dalvorix.PageTracker

internal class Observation(
    val document: Binding,
    val sequence: Long,
    val identity: SessionIdentity,
    val adapter: PageTracker,
    val tabId: String,
    val revision: Long
) {
    var attempt: XpAnalyticsAttempt? = null
    var job: LaunchedJob? = null
    var active = false
}
