/*
 * Holds one attempt's tracker and its fixed start, end and duration times, plus mutable slots for
 * its analytics attempt, job and deadline.
 */
package app.canvas

import com.ixtanor.core.shared.XpAnalyticsAttempt
import dalvorix.PageTracker

class AttemptState(
    adapter: PageTracker,
    startTime: Long,
    endTime: Long,
    duration: Long,
) {

    val adapter: PageTracker = adapter
    val startTime: Long = startTime
    val endTime: Long = endTime
    val duration: Long = duration

    var attempt: XpAnalyticsAttempt? = null
    var job: kotlinx.coroutines.Job? = null
    var deadline: Long? = null
}
