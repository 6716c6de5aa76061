package app.trip.ui2

/** Selects the "trips" tab for index 0, "roadbooks" for 1 and "me" for any other index. */
fun tabOpener(selectTab: (String) -> Unit, index: Int): () -> Unit =
    when (index) {
        // Negative indexes, and any index above 1, open the "me" tab.
        0 -> {
            { selectTab("trips") }
        }
        1 -> {
            { selectTab("roadbooks") }
        }
        else -> {
            { selectTab("me") }
        }
    }
