package app.trip.ui2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import account.session.Profile
import app.account.AccountViewModel
import app.canvas.CanvasListViewModel
import app.canvas.TripCreateViewModel
import app.screens.accountScreen
import app.screens.tripsScreen
import app.canvas.TripUiUtils
import app.jalvenor.TripCreateReset
import kotlinx.coroutines.CoroutineScope
import app.zalvera.ArticleFeedViewModel

/**
 * One class serves several composable bodies, chosen by kind. Its fields mean different things in
 * each branch, so each branch casts them to the types it expects: kind 1 is the roadbooks tab and
 * kind 0 the account screen, kind 2 trip creation. The POI result row stays in the pending
 * NavComposableContent.2.kt.
 */
class NavComposableContent(
    val session: Any?,
    val sessionOwner: Any?,
    val controller: Any?,
    val navigator: Any?,
    val kind: Int
) {

    /**
     * Builds kind 1. The screen state goes into the navigator field, which the kind 1 branch casts
     * back to ArticleFeedViewModel.
     */
    constructor(
        sessionOwner: ViewModelStoreOwner,
        session: PlanViewModel,
        screenState: ArticleFeedViewModel,
        controller: NavHostController
    ) : this(session, sessionOwner, controller, screenState, 1)

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        when (kind) {
            2 -> {
                val session = this.session as PlanViewModel
                val isTrips = session.isTrips()
                val controller = this.controller as NavHostController
                // A session that is not a trips session only launches a redirect and never
                // composes the creation screen.
                if (!isTrips) {
                    LaunchedEffect(Unit, LoginCoroutine(controller, null) as suspend CoroutineScope.() -> Unit)
                } else {
                    // The ViewModel key comes from the session id, so "abc" gives
                    // "abc-trip-create-independent". Each session gets its own instance in the
                    // owner's store, and it cannot collide with the "-trips" or "-me" keys.
                    val sessionId = session.getUserName() + "-trip-create-independent"
                    val sessionOwner = this.sessionOwner as ViewModelStoreOwner
                    val viewModel = hiltViewModel<TripCreateViewModel>(sessionOwner, key = sessionId)
                    // Each visit sets the form up afresh (TripCreateReset keeps a running or failed
                    // creation), so a trip created before is not opened again.
                    LaunchedEffect(viewModel, TripCreateReset(viewModel, null, null) as suspend CoroutineScope.() -> Unit)
                    TripUiUtils.VoiceTripCreationScreen(
                        viewModel,
                        { NavigationAction(controller, 11).invoke() },
                        TripCreatedAction(navigator as CanvasListViewModel, controller),
                    )
                }
            }
            1 -> {
                val session = this.session as PlanViewModel
                val controller = this.controller as NavHostController
                tripsScreen(
                    session,
                    navigator as ArticleFeedViewModel,
                ) { canvasId ->
                    // A trip made from the article opens as the trips list's selection, under its intro transition.
                    val feed = navigator as ArticleFeedViewModel
                    feed.transition?.takeIf { it.canvasId == canvasId }?.let {
                        val trips = ViewModelProvider(sessionOwner as ViewModelStoreOwner)[session.getUserName() + "-trips", CanvasListViewModel::class.java]
                        trips.selectCanvas(canvasId)
                        trips.setCurrentTransition(it)
                    }
                    feed.transition = null
                    OpenCanvasAction(controller, canvasId, 0)()
                }
            }
            0 -> {
                val session = this.session as PlanViewModel
                // The key is the session id, so the account content and its remembered values
                // follow the session rather than its position.
                key(session.getUserName()) {
                    val sessionId = session.getUserName() + "-me"
                    val sessionOwner = this.sessionOwner as ViewModelStoreOwner
                    val viewModel = hiltViewModel<AccountViewModel>(sessionOwner, key = sessionId)
                    val controller = this.controller as NavHostController
                    @Suppress("UNCHECKED_CAST")
                    val accountState = this.navigator as MutableState<Any?>
                    accountScreen(
                        viewModel,
                        NavigationAction(controller, 5),
                    ) {
                        // The account pages open on the profile page.
                        accountState.value = Profile
                        controller.navigate("account-host", CanvasOptions.accountHostOptions)
                    }
                }
            }
        }
    }
}
