package app.trip.ui2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.account.FeedbackViewModel
import app.feedback.ui.WebsitePanel
import com.ixtanor.core.shared.XpSession

/**
 * Navigation destination bodies. Kind 0 is the feedback panel; any other kind is the jalvenor
 * canvas of canvas/{canvasId}/original, which is in the pending part.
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
        when (kind) {
            0 -> {
                val viewModel = navigator
                // A movable group keyed by user name, so state built for one user is not reused
                // for another.
                key(viewModel.getUserName()) {
                // True only on the trips side with a session that has an email. A null session
                // gives false.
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
                val prompt = hiltViewModel<FeedbackViewModel>(entry, variable4)
                WebsitePanel(
                    userEmail = value3,
                    navigation = lambda,
                    viewModel = prompt,
                )
                }
            }
            // Kind 1, the original article of a canvas, is in the pending copy of this class.
            else -> Unit
        }
    }
}
