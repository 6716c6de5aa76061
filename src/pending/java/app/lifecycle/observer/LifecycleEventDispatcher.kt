/*
 * Routes Android lifecycle events to one of several kinds of objects through a single observer
 * type. The constructor fixes kind and target, and onStateChanged casts target to the type that
 * kind expects, then changes that object's own flags or calls its methods. Several branches keep
 * state that pairs an opening event with a closing one, such as start and stop or pause and
 * resume, so their effect depends on the order in which the owner sends events.
 */
package app.lifecycle.observer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.bridge.ConsentManager
import app.canvas.CanvasListViewModel
import app.canvas.RoutePoint
import app.lifecycle.disposal.LifecycleDisposable
import app.lifecycle.state.StateSink
import app.navigation.RouteNavigator
import app.webview.BridgeWebController
import kotlinx.coroutines.launch
import dalvorix.PageTracker
import dalvorix.PageVisibleCoroutine
import dalvorix.VisitAttemptCoroutine
import text.paragraph.SplashState

// One observer class shared by several owners; kind picks the body that runs for target.
class LifecycleEventDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        // An instance runs the same branch for its whole life, and any kind outside 0 to 8 uses
        // the disposal branch; a target of the wrong type throws ClassCastException on the first
        // event.
        when (kind) {
            0 -> {
                val tracker = target as ForegroundTracker
                if (event == Lifecycle.Event.ON_START) {
                    // started stays true from ON_START until ON_STOP, and other events leave it
                    // unchanged.
                    tracker.started = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    tracker.started = false
                }
            }

            1 -> {
                val controller = target as BridgeWebController
                when (event) {
                    Lifecycle.Event.ON_PAUSE ->
                        if (controller.pendingUrl != null) {
                            // A pause only sets up a reload when a URL is pending, so resuming
                            // with nothing pending does nothing.
                            controller.reloadOnResume = true
                        }

                    Lifecycle.Event.ON_RESUME -> {
                        val url = controller.pendingUrl
                        if (controller.reloadOnResume && url != null) {
                            // Both fields are cleared before the checks below, so if a check fails
                            // the pending URL is dropped and later resumes do nothing.
                            controller.pendingUrl = null
                            controller.reloadOnResume = false
                            // Reload only if the page still shows the same, allowed URL.
                            if (!controller.released &&
                                controller.webView.url == url &&
                                controller.urlPolicy.isAllowed(url)
                            ) {
                                controller.reloadUrl(url)
                            }
                        }
                    }

                    else -> Unit
                }
            }

            2 -> {
                val splash = target as SplashState
                if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                    splash.release()
                }
            }

            3 -> {
                val tracker = target as PageTracker
                val scope = tracker.scope
                val pageSource = tracker.pageSource
                when (event) {
                    Lifecycle.Event.ON_STOP -> {
                        // Any pending job is cancelled on every stop, even when the tracker is not
                        // in the foreground.
                        tracker.pendingJob?.cancel(null)
                        tracker.pendingJob = null
                        // inForeground ignores a repeated stop, so backgroundCount rises once per
                        // start and stop pair, for example from 2 to 3.
                        if (tracker.inForeground) {
                            tracker.endSession()
                            tracker.backgroundCount += 1L
                            tracker.inForeground = false
                            // If no page is current, the session still ends but no page-visible
                            // work is launched.
                            val page = pageSource.current() as String?
                            if (page != null) {
                                scope.launch(block = PageVisibleCoroutine(tracker, page, null))
                            }
                        }
                    }

                    Lifecycle.Event.ON_START -> {
                        // startSession runs on every ON_START, while the visit logic below runs
                        // only on the switch from background to foreground.
                        tracker.startSession()
                        if (!tracker.inForeground) {
                            tracker.inForeground = true
                            val page = pageSource.current() as String?
                            if (page != null) {
                                tracker.pendingEvents.clear()
                                // An excluded page finishes the visit at once, and any other page
                                // launches a visit attempt in the tracker's scope.
                                if (PageTracker.isExcluded(page)) {
                                    tracker.finishVisit()
                                } else {
                                    scope.launch(block = VisitAttemptCoroutine(tracker, page, null))
                                }
                            }
                        }
                    }

                    else -> Unit
                }
            }

            4 -> {
                val viewModel = target as CanvasListViewModel
                if (event == Lifecycle.Event.ON_STOP) {
                    // Only the active route is retired on stop, and its analytics event is logged
                    // before it is removed.
                    val route = viewModel.activeRoute()
                    if (route != null) {
                        route.analytics.logEvent("nav_retire", "background")
                        viewModel.retireRoute(route)
                    }
                }
            }

            5 ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    (target as ConsentManager?)?.refresh()
                }

            6 -> {
                val point = target as RoutePoint
                if (event == Lifecycle.Event.ON_START) {
                    point.setActive(true)
                }
                if (event == Lifecycle.Event.ON_STOP) {
                    point.setActive(false)
                }
            }

            // Every event passes on the state it leads to, for example ON_PAUSE passes STARTED.
            7 -> (target as StateSink).update(event.targetState)
            8 -> {
                val navigator = target as RouteNavigator
                // The navigator stores the host state even when no graph is set, so entries added
                // later can read it.
                navigator.hostState = event.targetState
                // Entries follow the host state only once a graph is set.
                if (navigator.graph != null) {
                    for (entry in navigator.backStack) {
                        entry.hostState = event.targetState
                        // Each back-stack entry gets the new host state and recomputes its own
                        // state, in back-stack order.
                        entry.updateState()
                    }
                }
            }

            else ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (target as LifecycleDisposable).dispose()
                }
        }
    }
}
