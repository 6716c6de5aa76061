package app.ui

/**
 * A frame callback of the intro overlay's frame loop (`OverlayFrameReporter`, kind 3): given a
 * frame's time in nanoseconds, it gives the milliseconds since the loop's first frame [start].
 */
internal class FrameRequest(
    private val start: Long,
    private val kind: Int,
) : (Long) -> Long {
    override fun invoke(frameTimeNanos: Long): Long = (frameTimeNanos - start) / 1_000_000L
}
