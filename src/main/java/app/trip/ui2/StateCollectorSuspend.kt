package app.trip.ui2

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes every pointer change in the final pass so nothing underneath reacts to it.
internal val consumeAllPointerEvents: suspend PointerInputScope.() -> Unit = {
    awaitPointerEventScope {
        // Never returns; it ends only when the pointer input coroutine is cancelled.
        while (true) {
            // The final pass comes after every other handler has seen the event.
            val event = awaitPointerEvent(PointerEventPass.Final)
            event.changes.forEach { it.consume() }
        }
    }
}
