package app.common

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle

/** True while [lifecycle] is at least started and [active] holds true: the update prompt's host is still there. */
fun isStillActive(lifecycle: Lifecycle, active: MutableState<Boolean>): Boolean =
    lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && active.value

/** Sets [flag] back to false. */
fun resetToFalse(flag: MutableState<Boolean>) {
    flag.value = false
}
