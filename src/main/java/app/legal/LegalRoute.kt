package app.legal

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.account.DocumentScreen
import app.account.LegalDocument
import app.trip.ui2.NavigationAction

/**
 * The legal/{doc} route: kind 2 of app.bridge.DispatchFunction (the only kind the graph builds
 * this with), [owner] the nav controller that the document's back button pops.
 */
class LegalRoute(
    val kind: Int,
    val owner: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val backStackEntry = entry
        // A missing "doc" argument or a route with no matching entry leaves doc null.
        val docRoute = backStackEntry.arguments?.getString("doc")
        val doc = LegalDocument.entries.firstOrNull { it.tag() == docRoute }
        if (doc != null) {
            val onClose = NavigationAction(owner, 3)
            DocumentScreen(doc, onClose)
        }
        // Unknown route → empty box.
        if (doc == null) {
            Box(Modifier.fillMaxSize())
        }
    }
}
