package app.trip.ui2

import androidx.compose.runtime.MutableState
import app.jalvenor.LinkedCanvasNavigation

/**
 * Dispatches on variant: 0 and 1 clear a matching link, 2 toggles key in a set, and any other
 * value stores key itself.
 */
internal class PrivacyStateUpdate(
    private val key: String,
    private val holder: MutableState<Any?>,
    private val variant: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (variant) {
            0, 1 -> {
                // Clear the link only if it still points at this canvas
                val current = holder.value as LinkedCanvasNavigation?
                if (current?.canvasId == key) {
                    holder.value = null
                }
            }
            2 -> {
                // Toggle the key in the selection set
                @Suppress("UNCHECKED_CAST")
                val selected = holder.value as Set<Any?>
                // Minus and plus return a new set, so the state receives a fresh value.
                holder.value = if (selected.contains(key)) selected - key else selected + key
            }
            else -> {
                holder.value = key
            }
        }
    }
}
