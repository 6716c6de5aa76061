package app.jalvenor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Watches every pointer event in the initial pass, recording whether any pointer is down and counting the events.
internal suspend fun AwaitPointerEventScope.trackPointerPresses(
    anyPressed: MutableState<Boolean>,
    eventCount: MutableIntState
) {
    // Never returns. It ends only when the enclosing pointer-input coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Recomputed on every event, so it turns false once all pointers are released.
        anyPressed.value = event.changes.any { it.pressed }
        eventCount.intValue = eventCount.intValue + 1
    }
}
