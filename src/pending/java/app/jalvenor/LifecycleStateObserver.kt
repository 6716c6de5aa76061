/*
 * Mirrors lifecycle events into shared UI state. ON_START marks the screen as in the foreground,
 * and ON_PAUSE cancels any job held in pendingJob. ON_STOP clears the foreground flag and the
 * permission wait, resets the dialog, navigation and share values to null, and closes the menu
 * through JalvenorUi. All other events are ignored.
 */
package app.jalvenor

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import app.coroutines.CancelHandle
import app.ui.callbacks.MutableState
import app.jalvenor.ui.JalvenorUi

class LifecycleStateObserver(
    val foreground: MutableState<Boolean>,
    val pendingJob: MutableState<CancelHandle?>,
    val waitingPermission: MutableState<Boolean>,
    val dialog: MutableState<Any?>,
    val menu: MutableState<Boolean>,
    val navigation: MutableState<Any?>,
    val share: MutableState<Any?>
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                foreground.value = true
            }
            Lifecycle.Event.ON_PAUSE -> {
                // The safe call skips the cancel when no job is pending.
                pendingJob.value?.cancel(null)
            }
            Lifecycle.Event.ON_STOP -> {
                foreground.value = false
                waitingPermission.value = false
                dialog.value = null
                JalvenorUi.setBooleanState(menu, false)
                navigation.value = null
                share.value = null
            }
            else -> Unit
        }
    }
}
