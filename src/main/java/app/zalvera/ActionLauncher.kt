package app.zalvera

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ActionLauncher(
    private val state: PointerInputScope,
) {
    suspend fun launch() {
        state.awaitPointerEventScope {
            // Keeps waiting for events and consumes each of their changes.
            while (true) {
                val page =
                    this.awaitPointerEvent(
                        PointerEventPass.Initial,
                    )
                // Changes are consumed in order; an exception from one skips the rest and leaves the
                // loop.
                for (story in page.changes) {
                    story.consume()
                }
            }
        }
    }
}
