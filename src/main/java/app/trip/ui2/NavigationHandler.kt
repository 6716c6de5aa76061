/*
 * Turns one callback type into five navigation actions, chosen by a fixed variant number. Each
 * call casts its argument to the type that variant expects, then either navigates with the
 * NavController or configures a NavOptionsBuilder. Variants outside 0 to 4 do nothing.
 */
package app.trip.ui2

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.navOptions
import app.account.LegalDocument

internal class NavigationHandler(
    private val navController: NavController,
    private val variant: Int,
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (variant) {
            0 -> {
                // A wrong argument type throws ClassCastException. For example, the id "42" gives
                // the route canvas/42/original.
                val canvasId = arg as String
                navController.navigate("canvas/" + canvasId + "/original", canvasNavOptions)
            }
            1 -> {
                val doc = arg as LegalDocument
                // Variants 1 and 2 behave identically and route to legal/ followed by the
                // document's tag.
                navController.navigate("legal/" + doc.tag())
            }
            2 -> {
                val doc = arg as LegalDocument
                navController.navigate("legal/" + doc.tag())
            }
            3 -> {
                val builder = arg as NavOptionsBuilder
                // Only configures the builder it receives and navigates nowhere. It pops back to
                // the graph's start destination and keeps a single copy on top.
                builder.popUpTo(navController.graph.findStartDestination().id)
                builder.launchSingleTop = true
            }
            4 -> {
                val canvasId = arg as String
                navController.navigate("canvas/" + canvasId + "/original", canvasNavOptionsAlt)
            }
        }
        // The result is always Unit, matching the Function1<Any?, Any?> signature.
        return Unit
    }
}

// The options of the canvas hand-offs are not in the tree; both keep a single copy on top.
private val canvasNavOptions = navOptions { launchSingleTop = true }
private val canvasNavOptionsAlt = navOptions { launchSingleTop = true }
