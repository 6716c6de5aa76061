package text.paragraph

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.first

/**
 * Cold-start splash state of MainActivity: whether the splash poster shows, and whether the content
 * beneath it may be revealed (set by onEnterAnimationComplete or by the system splash's exit).
 */
class SplashState(val kind: Int) {
    var splashVisible: MutableState<Boolean> = mutableStateOf(false)
    var splashStage: MutableState<Int> = mutableStateOf(0)
    var exitProgress: MutableState<Float> = mutableStateOf(0.0f)
    var contentVisible: MutableState<Boolean> = mutableStateOf(false)
    val gate: MutableState<Boolean> = mutableStateOf(false)

    /** Seconds left of the poster's 3 s countdown (CountdownLoop). */
    val secondsLeft: MutableState<Int> = mutableStateOf(3)

    /** When the poster was first drawn (elapsed-realtime nanos); the countdown runs from then. */
    @JvmField
    var shownAt: Long? = null
    private var stopped = false

    val visible: MutableState<Boolean>
        get() = splashVisible

    val startedAtNanos: Long?
        get() = shownAt

    /** The countdown runs while the splash shows and until it has been stopped. */
    val isRunning: Boolean
        get() = !stopped && splashVisible.value

    /** Whether the splash is still up (stage above 0). */
    fun isActive(): Boolean = splashStage.value > 0

    fun stop() {
        stopped = true
    }

    val isSplashVisible: Boolean
        get() = splashVisible.value

    /** How far the splash has gone: 0 while it shows, 1 once dismissed (the poster's avatar follows it). */
    fun progress(): Float = exitProgress.value

    fun onLifecycleEvent(event: Lifecycle.Event) {
        // A splash still up when the activity stops is not shown again on return.
        if (event == Lifecycle.Event.ON_STOP && splashStage.value > 0) {
            splashStage.value = 0
        }
    }

    /** Returns once the content may be revealed: the system splash has exited or none was shown. */
    suspend fun awaitContentReady() {
        snapshotFlow { contentVisible.value || gate.value }.first { it }
    }

    fun onSplashDrawn() {
        if (splashStage.value > 1) {
            splashStage.value = 1
        }
    }

    fun dismiss() {
        splashStage.value = 0
        exitProgress.value = 1.0f
        splashVisible.value = false
        contentVisible.value = true
    }
}
