package app.jalvenor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * The voice input's lifecycle effect: a recording stops when the screen stops, and once the
 * microphone permission has been granted (the answer is in [permissionResult] when the screen
 * resumes from the system's dialog) the recording that asked for it starts.
 */
internal class LifecycleEffect(
    private val lifecycle: Lifecycle,
    private val controller: VoiceRecorderController,
    private val permissionResult: MutableState<Boolean?>,
    private val kind: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> controller.reset()
                Lifecycle.Event.ON_RESUME -> if (permissionResult.value == true) {
                    permissionResult.value = null
                    controller.onError(null)
                    controller.onToggleRecording()
                }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        return scope.onDispose { lifecycle.removeObserver(observer) }
    }
}
