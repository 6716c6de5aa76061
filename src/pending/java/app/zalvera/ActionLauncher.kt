package app.zalvera

import s0.G
import s0.i_2

internal class ActionLauncher(
    private val state: G,
) {
    suspend fun launch() {
        state.L0 {
            // Keeps waiting for events and calls a() on each of their entries.
            while (true) {
                val page =
                    this.a(
                        i_2.Initial,
                    )
                // Entries run in page order; an exception from one skips the rest and leaves the
                // loop.
                for (story in page.a) {
                    story.a()
                }
            }
        }
    }
}
