package app.trip.ui2

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/**
 * Indices 0 to 5, 11 and any unlisted index make the same call on navigator. Indices 6, 7, 9 and
 * 12 all open "login".
 */
class NavigationAction(
    val navigator: NavHostController,
    val index: Int,
) : () -> Any {

    override operator fun invoke(): Any {
        when (index) {
            0 -> navigator.popBackStack()
            1 -> navigator.popBackStack()
            2 -> navigator.popBackStack()
            3 -> navigator.popBackStack()
            4 -> navigator.popBackStack()
            5 -> navigator.popBackStack()
            6 -> navigator.navigate("login")
            7 -> navigator.navigate("login")
            8 -> navigator.navigate("trip-create")
            9 -> navigator.navigate("login")
            10 -> navigator.navigate("trip-create")
            11 -> navigator.popBackStack()
            12 -> navigator.navigate("login")
            13 -> navigator.navigate("feedback")
            14 -> navigator.navigate("account")
            15 -> {
                // Walk the back stack from the top, skip the current entry and take the first one that is not a nested graph.
                val iterator = navigator.currentBackStack.value.reversed().iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                }
                val entries = iterator.asSequence().iterator()
                var previousEntry: NavBackStackEntry? = null
                while (entries.hasNext()) {
                    val entry = entries.next()
                    // Entries whose destination is a NavGraph are skipped. If none is left, previousEntry
                    // stays null and the else branch runs.
                    if (entry.destination !is NavGraph) {
                        previousEntry = entry
                        break
                    }
                }
                val previousRoute = previousEntry?.destination?.route
                // Coming back from "trip-create" goes to "trips" instead.
                if (previousRoute == "trip-create") {
                    navigator.popBackStack("trips", false, false)
                } else {
                    navigator.popBackStack()
                }
            }
            // Only index 16 returns something other than Unit.
            16 -> return NavOptionsBuilder()
            else -> navigator.popBackStack()
        }
        return Unit
    }
}
