/*
 * Handles lifecycle events by kind: 1 swaps an ArticleFeedViewModel callback and retires its
 * presentation on stop, 0 mirrors whether the owner lifecycle is resumed into a state, and any
 * other kind runs a setup step only on create.
 */
package app.jalvenor

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.compose.runtime.MutableState
import app.zalvera.ArticleFeedViewModel
import dalvorix.PageTracker

internal class LifecycleStateObserver2(private val kind: Int, private val owner: Any, private val payload: Any?) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        kotlin.run {
        when (kind) {
            1 -> {
                val model = owner as ArticleFeedViewModel
                // On start the payload becomes the callback; on stop the presentation, if any,
                // logs presentation_retired with no extras, drops its job and is marked ready.
                when (event) { Lifecycle.Event.ON_START -> model.removeCallback(payload as PageTracker?); Lifecycle.Event.ON_STOP -> { model.removeCallback(null); val draft = model.presentation; if (draft != null) { val extras = arrayOf<Pair<String, Any?>>(); draft.progress.logEvent("source_operation", "presentation_retired", *extras); draft.job = null; draft.ready = true } }; else -> Unit }
            }
            // Reads the owner lifecycle's current state rather than the event, and updates the
            // state on every event.
            0 -> { val lifecycle = owner as Lifecycle; @Suppress("UNCHECKED_CAST") val resumed = payload as MutableState<Boolean?>; resumed.value = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }
            else -> {
                if (event == Lifecycle.Event.ON_CREATE) { val dispatcher = b.g_2.a(payload as b.m_2); val handler = owner as b.A_2; handler.e = dispatcher; handler.d(handler.g) }
            }
        }
    }
    }
}
