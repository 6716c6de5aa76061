package app.jalvenor

/** Scroll position in the jalvenor list: a segment key and its top offset in pixels. */
data class JalvenorScrollAnchor(
    val segmentKey: String,
    val topOffsetPx: Int,
)
