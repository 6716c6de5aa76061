package app.trip.ui2

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType

/**
 * The navArgument blocks of the route graph (DayLayout.buildNavHost) and the navigate options of
 * DeepLinkTokenHandler and autoCollectCoroutine: the argument, single-top and overlay cases of
 * NavConfigLambda under the names their callers give them.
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

    // One account host at a time: a second e-mail link does not stack another.
    val accountHostOptions: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }

    // Replaces the public overlay.
    val publicJalvenor: NavOptionsBuilder.() -> Unit = {
        popUpTo("public/{token}?autocollect={autocollect}") { inclusive = true }
    }

    // Replaces the invite overlay.
    val inviteFailure: NavOptionsBuilder.() -> Unit = {
        popUpTo("invite/{token}") { inclusive = true }
    }
}
