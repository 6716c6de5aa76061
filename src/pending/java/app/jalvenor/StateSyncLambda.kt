/*
 * Function object that copies bounds into a shared MutableState so a composable can read them
 * back. The mode chosen at construction fixes how the argument is cast, and nothing is written
 * while onDelete is null.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import app.gallery.GalleryItemActions

/**
 * Stores bounds into [stageBounds] while [onDelete] is present. Mode 1 receives a [Rect];
 * every other mode receives [LayoutCoordinates] and stores their bounds.
 */
class StateSyncLambda(
    private val onDelete: GalleryItemActions?,
    private val stageBounds: MutableState<Rect?>,
    private val mode: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // boundsInRoot gives the rectangle relative to the root layout. The cast runs
                // before the null check, so a non-LayoutCoordinates argument throws
                // ClassCastException even when onDelete is null.
                val layoutCoordinates = value as LayoutCoordinates
                if (onDelete != null) {
                    stageBounds.value = layoutCoordinates.boundsInRoot()
                }
            }
            1 -> {
                val bounds = value as Rect
                if (onDelete != null) {
                    stageBounds.value = bounds
                }
            }
            else -> {
                val layoutCoordinates = value as LayoutCoordinates
                if (onDelete != null) {
                    stageBounds.value = layoutCoordinates.boundsInRoot()
                }
            }
        }
    }
}
