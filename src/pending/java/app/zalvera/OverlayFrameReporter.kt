package app.zalvera

import app.ui.FrameRequest
import kotlin.coroutines.coroutineContext

internal class OverlayFrameReporter(
    private var overlayState: IntroTransition,
    private var reducedMotion: Boolean,
    private var clock: N.g0_2,
    private var onFinished: N.b0_2<() -> Unit>,
) {
    /**
     * Logs a start event, then requests frames one after another and logs each; it returns only
     * once a frame reports it is finished, after calling onFinished.
     */
    suspend fun run() {
        val startedAnalytics = overlayState.analytics
        startedAnalytics
            .logTransitionOnce(
                scope = "overlay",
                event = "started",
                Pair("reduced_motion", reducedMotion),
                Pair("continued", overlayState.phase == ArticleStatus.Continued),
                Pair("light", overlayState.lightMode),
            )
        val startTime = N.d_2.L(coroutineContext).o(ActionInvoker.longValue) as Long
        var previousFrameTime =
            N.d_2
                .L(coroutineContext)
                .o(
                    FrameRequest(startTime, 3),
                ) as Long
        while (true) {
            clock.g(previousFrameTime)
            val elapsed = clock.e()
            val frame = overlayState.nextFrame(elapsed, reducedMotion)
            val analytics = overlayState.analytics
            val frameElapsed = clock.e()
            // The event is named after the frame's stage in lower case, so each stage logs under
            // its own event name.
            analytics
                .logTransitionOnce(
                    scope = "frame",
                    event = frame.stage.name.lowercase(),
                    Pair("frame_elapsed_ms", frameElapsed),
                    Pair("ready", frame.readyForAssembly),
                    Pair("cards", frame.cards.size),
                    Pair("locked", frame.interactionLocked),
                )
            // This is the loop's only exit, so onFinished runs at most once per run.
            if (frame.isFinished) {
                onFinished.value()
                return
            }
            previousFrameTime =
                N.d_2
                    .L(coroutineContext)
                    .o(
                        FrameRequest(startTime, 3),
                    ) as Long
        }
    }
}
