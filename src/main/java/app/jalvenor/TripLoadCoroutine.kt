/*
 * Pointer-input handler that maps drag gestures to three callbacks: drag start calls onLoad, each
 * drag step passes only its offset delta to onRefresh, and drag end or cancel calls onError.
 */
package app.jalvenor

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

class TripLoadCoroutine(val onLoad: () -> Unit, val onError: () -> Unit, val onRefresh: (Offset) -> Unit) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // Drag end and drag cancel run the same action
        scope.detectDragGestures(
            onDragStart = { onLoad() },
            onDragEnd = ActionRunner(onError, 0),
            onDragCancel = ActionRunner(onError, 1),
            onDrag = { _, dragAmount -> onRefresh(dragAmount) },
        )
    }
}
