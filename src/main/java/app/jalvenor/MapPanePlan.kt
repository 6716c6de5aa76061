package app.jalvenor

import androidx.compose.ui.geometry.Rect

/**
 * The plan of one layout pass for the map pane: where the main content, the map, the safe
 * viewport and the article go, and in which mode.
 */
data class MapPanePlan(
    val main: Rect,
    val map: Rect?,
    val mode: PresentationMode,
    val safeViewport: Rect?,
    val article: Rect?,
    val articleSplit: Boolean,
    val mainVisible: Boolean,
)
