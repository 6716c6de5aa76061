package app.trip.ui2

/**
 * Indices 0 to 5, 11 and any unlisted index make the same call on navigator. Indices 6, 7, 9 and
 * 12 all open "login".
 */
class NavigationAction(
    val navigator: x1.A_2,
    val index: Int,
) : () -> Any {

    override operator fun invoke(): Any {
        when (index) {
            0 -> navigator.l()
            1 -> navigator.l()
            2 -> navigator.l()
            3 -> navigator.l()
            4 -> navigator.l()
            5 -> navigator.l()
            6 -> x1.A_2.k(navigator, "login", null, 6)
            7 -> x1.A_2.k(navigator, "login", null, 6)
            8 -> x1.A_2.k(navigator, "trip-create", null, 6)
            9 -> x1.A_2.k(navigator, "login", null, 6)
            10 -> x1.A_2.k(navigator, "trip-create", null, 6)
            11 -> navigator.l()
            12 -> x1.A_2.k(navigator, "login", null, 6)
            13 -> x1.A_2.k(navigator, "feedback", null, 6)
            14 -> x1.A_2.k(navigator, "account", null, 6)
            15 -> {
                // Walk the back stack from the top, skip the current entry and take the first one that is not a nested graph.
                val iterator = n3.k_2.j0(navigator.g).iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                }
                val entries = (G3.l_2.k0(iterator) as G3.a_2).iterator()
                var previousEntry: x1.l_2? = null
                while (entries.hasNext()) {
                    val entry = entries.next() as x1.l_2
                    // Entries whose e is an x1.x_2 are skipped. If none is left, previousEntry
                    // stays null and the else branch runs.
                    if (entry.e !is x1.x_2) {
                        previousEntry = entry
                        break
                    }
                }
                val previousRoute = previousEntry?.e?.j
                // Coming back from "trip-create" goes to "trips" instead, and b() runs only when
                // n() returns true.
                if (previousRoute == "trip-create") {
                    if (navigator.n("trips", false, false)) {
                        navigator.b()
                    }
                } else {
                    navigator.l()
                }
            }
            // Only index 16 returns something other than Unit.
            16 -> return x1.B_2()
            else -> navigator.l()
        }
        return Unit
    }
}
