/*
 * Renders the body of a navigation destination chosen by kind. Kind 0 shows a feedback panel, and
 * any other kind shows a canvas screen or, when that screen can't be shown, runs a redirect
 * effect. Both branches get a Hilt view model under a string key built from the user name, so
 * different users get separate instances. The navigator supplies the user, session and trips
 * state, and the NavHostController is handed on to the navigation and close actions.
 */
package app.trip.ui2

import android.os.BaseBundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.key
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.account.FeedbackViewModel
import app.feedback.ui.WebsitePanel
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.ui.JalvenorScreen
import app.ui.CanvasCloseAction
import com.ixtanor.core.shared.XpSession

/**
 * Navigation destination bodies. Kind 0 is the feedback panel; any other kind is the jalvenor
 * canvas of canvas/{canvasId}/original.
 */
class RouteContentLambda(
    private val navigator: PlanViewModel,
    private val savedState: NavHostController,
    private val kind: Int,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // kind is fixed at construction, so an instance renders the same branch on every
        // recomposition.
        when (kind) {
            0 -> {
                val viewModel = navigator
                // A movable group keyed by user name, so state built for one user is not reused
                // for another.
                key(viewModel.getUserName()) {
                // The panel gets true only in trips mode with a non-null session that has an
                // email. Trips mode with a null session, or any non-trips mode, gives false.
                val value3 =
                    if (viewModel.isTrips()) {
                        val session: XpSession? = viewModel.getSession()
                        session != null && session.hasEmail
                    } else {
                        false
                    }
                val lambda = NavigationAction(savedState, 2)
                // A per-user key, so each user gets a separate feedback view model in this entry's
                // store.
                val variable4 = viewModel.getUserName() + "-feedback"
                // Passing entry as the store owner ties this view model's lifetime to this back
                // stack entry.
                val prompt = hiltViewModel<FeedbackViewModel>(entry, variable4)
                WebsitePanel(
                    userEmail = value3,
                    navigation = lambda,
                    viewModel = prompt,
                )
                }
            }
            else -> {
                val bundle: BaseBundle? = entry.arguments
                // A missing arguments bundle and a missing canvasId both fall back to an empty
                // string, which is then used both as the slug and inside the view model key.
                val variable3 = bundle?.getString("canvasId") ?: ""

                val hiltLocal = canvasStoreOwner()
                val planViewModel = LocalScreenModel.current
                // With no screen model in the composition, every canvas key uses the standalone
                // prefix. For example, canvasId 42 gives the key standalone-canvas-42.
                val stateKey = planViewModel?.getUserName() ?: "standalone"
                val viewModelKey = stateKey + "-canvas-" + variable3
                val model = hiltViewModel<CanvasDetailViewModel>(hiltLocal, key = viewModelKey)
                val viewModel = model
                val lambda = CanvasCloseAction(18, viewModel, savedState)
                val variable5 = navigator
                // The screen receives the navigator as its view model. The canvas model only
                // decides whether the screen is shown and is used by the close action.
                if (variable5.isTrips() && viewModel.isShareReady()) {
                    JalvenorScreen(
                        viewModel = variable5,
                        slug = variable3,
                        onBack = lambda,
                        onOpenCanvas = null,
                        onFinished = null,
                    )
                } else {
                    // Remembering by lambda keeps the same effect block while the close action is
                    // unchanged. Keying LaunchedEffect on Unit runs it once when it enters
                    // composition, not on every recomposition.
                    val block = remember(lambda) { CanvasRedirectEffect(lambda, null) }
                    LaunchedEffect(key1 = Unit, block = block)
                }
            }
        }
    }
}
