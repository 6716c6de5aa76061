/*
 * Tracks which activities have layout callbacks bound to them. bind adds an ActivityScope, and it
 * registers the activity with the host only for that activity's first scope. onOwnerRemoved drops
 * a presenter's scopes and unregisters any activity left with none. All changes to entries happen
 * under one lock shared by every instance.
 */
package app.activity

import android.app.Activity
import android.content.Context
import app.executor.CallbackExecutor
import app.layout.LayoutCallback
import app.layout.NavigationResult
import app.webmessage.WebMessageAdapter
import app.window.WindowListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ActivityWindowTracker(val host: Database?) : WindowListener {
    val entries = CopyOnWriteArrayList<ActivityScope>()

    init {
        host?.setCallback(WebMessageAdapter(18, this))
    }

    override fun onOwnerRemoved(owner: LayoutCallback) {
        lock.withLock {
            val tracker = host ?: return
            val owned = entries.filter { it.presenter === owner }
            entries.removeAll(owned.toSet())
            owned.forEach { scope ->
                val activity = scope.activity
                // Unregisters only activities with no remaining scope, so one still shared with
                // another presenter stays registered.
                if (entries.none { it.activity == activity }) tracker.unregister(activity)
            }
        }
    }

    override fun bind(
        context: Context,
        navigator: CallbackExecutor,
        presenter: LayoutCallback
    ) {
        val activity = context as? Activity
        if (activity == null) {
            // A context that is not an Activity gets an empty result at once and is never tracked.
            presenter.accept(NavigationResult(emptyList()))
            return
        }
        lock.withLock {
            val tracker = host
            if (tracker == null) {
                presenter.accept(NavigationResult(emptyList()))
            } else {
                val alreadyTracked = entries.any { it.activity == activity }
                // The new scope is appended at the end, so first() below finds an older scope for
                // the same activity and that scope's cached info.
                val scope = ActivityScope(activity, navigator, presenter).also { entries += it }
                if (alreadyTracked) {
                    // Hand the new callback the layout info already reported for this activity.
                    val cachedInfo = entries.first { it.activity == activity }.lastInfo
                    if (cachedInfo != null) {
                        scope.lastInfo = cachedInfo
                        scope.presenter.accept(cachedInfo)
                    }
                    return
                }
                val token = activity.window?.attributes?.token
                if (token != null) {
                    tracker.register(token, activity)
                } else {
                    // No window token yet; register once the decor view is attached.
                    activity.window.decorView.addOnAttachStateChangeListener(
                        WindowAttachListener(tracker, activity)
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance, so binds and removals on different trackers also exclude each
         * other.
         */
        val lock = ReentrantLock()

        @Volatile
        var instance: ActivityWindowTracker? = null
    }
}
