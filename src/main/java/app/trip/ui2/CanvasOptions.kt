package app.trip.ui2

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * The navArgument blocks of the route graph (DayLayout.buildNavHost), the argument cases of
 * NavConfigLambda under the names the graph gives them.
 */
object CanvasOptions {
    val canvasIdArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

    val originalCanvasIdArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

    val publicTokenArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

    // Defaulting to false lets a route omit this argument.
    val autocollectArgument: NavArgumentBuilder.() -> Unit = {
        type = NavType.BoolType
        defaultValue = false
    }

    val inviteTokenArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

    val legalDocArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }
}
