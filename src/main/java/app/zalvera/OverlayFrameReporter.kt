/*
 * Drives an overlay animation one display frame at a time. It logs a start transition once, then
 * on each frame stores the frame result in the shared clock, asks the preview state for the next
 * frame and logs it. Once a frame reports finished, it calls the current onFinished callback and
 * returns. Otherwise the loop ends only when the calling coroutine is cancelled.
 */
package app.zalvera

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import app.ui.FrameRequest

internal class OverlayFrameReporter(
    private var overlayState: PreviewState,
    private var reducedMotion: Boolean,
    private var clock: MutableLongState,
    private var onFinished: MutableState<() -> Unit>,
) {
    suspend fun run() {
        val startedAnalytics = overlayState.analytics
        startedAnalytics
            .logTransitionOnce(
                stage = "overlay",
                reason = "started",
                Pair("reduced_motion", reducedMotion),
                Pair("continued", overlayState.phase == ArticleStatus.Continued),
                Pair("light", overlayState.lightMode),
            )
        // The first frame's callback result becomes startTime, which every later FrameRequest is
        // built from.
        val startTime = withFrameNanos(ActionInvoker.longValue as (Long) -> Long)
        var previousFrameTime =
            withFrameNanos(
                FrameRequest(startTime, 3),
            )
        while (true) {
            // The shared clock is written before nextFrame, so anything reading clock sees the
            // same value that this frame was computed from.
            clock.longValue = previousFrameTime
            val elapsed = clock.longValue
            val frame = overlayState.nextFrame(elapsed, reducedMotion)
            val analytics = overlayState.analytics
            val frameElapsed = clock.longValue
            analytics
                .logTransitionOnce(
                    stage = "frame",
                    reason = frame.stage.name.lowercase(),
                    Pair("frame_elapsed_ms", frameElapsed),
                    Pair("ready", frame.readyForAssembly),
                    Pair("cards", frame.cards.size),
                    Pair("locked", frame.interactionLocked),
                )
            if (frame.isFinished) {
                // onFinished is read at call time, so a callback swapped into the state after run
                // started is the one invoked.
                onFinished.value()
                return
            }
            previousFrameTime =
                withFrameNanos(
                    FrameRequest(startTime, 3),
                )
        }
    }
}
