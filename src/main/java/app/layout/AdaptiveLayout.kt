package app.layout

import androidx.compose.ui.geometry.Rect
import app.jalvenor.MapFoldBounds
import app.jalvenor.ScreenLayout

/** Whether the canvas screen shows its list and the focused detail side by side. */
class AdaptiveLayout(val isSplit: Boolean)

/**
 * Splits only for a preferred SPLIT where [allowSplit] holds, and only when both panes get at
 * least 320 dp each way: on either side of a fold that spans the window, or as its two halves.
 * [showMap] asks for a map pane, which this screen never lays out.
 */
fun resolveAdaptiveLayout(
    width: Int,
    height: Int,
    folds: List<MapFoldBounds>,
    showMap: Boolean,
    allowSplit: Boolean,
    preferredMode: ScreenLayout,
): AdaptiveLayout {
    if (preferredMode != ScreenLayout.SPLIT || !allowSplit || showMap) return AdaptiveLayout(false)
    val w = width.toFloat()
    val h = height.toFloat()
    // A vertical fold must run the full height inside the width; a horizontal one the full width.
    val hinge = folds.firstOrNull { fold ->
        val b = fold.bounds
        if (fold.vertical) b.left in 0f..w && b.right in 0f..w && b.top <= 0f && b.bottom >= h
        else b.top in 0f..h && b.bottom in 0f..h && b.left <= 0f && b.right >= w
    }
    val panes = when {
        hinge == null -> listOf(Rect(0f, 0f, w / 2f, h), Rect(w / 2f, 0f, w, h))
        hinge.vertical -> listOf(Rect(0f, 0f, hinge.bounds.left, h), Rect(hinge.bounds.right, 0f, w, h))
        else -> listOf(Rect(0f, 0f, w, hinge.bounds.top), Rect(0f, hinge.bounds.bottom, w, h))
    }
    return AdaptiveLayout(panes.all { it.width >= 320f && it.height >= 320f })
}
