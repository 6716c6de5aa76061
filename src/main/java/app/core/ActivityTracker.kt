/*
 * Turns activity start and stop callbacks into launch analytics on the shared AnalyticsQueue.
 * startedActivities tracks which activities are currently started. The first start while the app
 * is not in the foreground queues a COLD or WARM entry and flushes it. The last stop that is not a
 * configuration change stores a BackgroundTransition job in flushJob, and any later start cancels
 * that job.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixtanor.core.shared.AnalyticsLaunchType
import kotlinx.coroutines.launch
import dalvorix.AnalyticsEntry
import dalvorix.AnalyticsQueue
import dalvorix.BackgroundTransition
import dalvorix.ForegroundState

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        val queue = AnalyticsQueue
        val now = System.currentTimeMillis()

        // This runs before any check, so even a repeated start of an activity that is already
        // tracked cancels a pending background job.
        queue.flushJob?.cancel()
        queue.flushJob = null

        val isFirst = queue.startedActivities.add(activity)
        if (!isFirst || !queue.tracking) return

        val launchType = when (queue.state) {
            ForegroundState.NOT_FOREGROUND_YET -> AnalyticsLaunchType.COLD
            ForegroundState.BACKGROUND -> AnalyticsLaunchType.WARM
            // A rotation removes and then re-adds the same activity, and because the state is
            // still FOREGROUND this return adds no entry.
            ForegroundState.FOREGROUND -> return
        }
        // The state is set before the suppression checks, so a launch that is skipped below is
        // still not reported on a later start.
        queue.state = ForegroundState.FOREGROUND

        if (queue.suppressed) return
        if (queue.pendingLaunch && queue.lastLaunch == null) return

        queue.pending.addLast(
            AnalyticsEntry(
                type = launchType,
                timestamp = now,
                duration = queue.lastLaunch,
            )
        )
        queue.flush()
    }

    override fun onActivityStopped(activity: Activity) {
        val queue = AnalyticsQueue
        val isConfigChange = activity.isChangingConfigurations

        val wasRemoved = queue.startedActivities.remove(activity)
        if (!wasRemoved || queue.startedActivities.isNotEmpty() || isConfigChange || !queue.tracking) return

        queue.flushJob?.cancel()
        queue.flushJob = queue.scope.launch(block = BackgroundTransition(queue, null))
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
