/*
 * Composes one of three screens chosen by index: 0 gives the Jalvenor screen, 1 the trip content
 * panel with invites, and any other value the main content screen. Each branch wraps its content
 * in key(getUserName()), so a new name discards the state remembered inside it. View models are
 * requested under the user name plus a suffix, so each name gets its own instances. Each callback
 * object takes the branch's index, so it follows the matching route.
 */
package app.trip.ui2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.account.AccountViewModel
import app.canvas.CanvasListViewModel
import app.common.showTripContentPanel
import app.ledger.ui2.renderJalvenorScreen
import app.ui.jalvenor.InviteViewModel
import app.ui.jalvenor.JalvenorViewModel
import app.ui.support.MainContentScreen

class ComposableRoute(
    val viewModelStoreOwner: ViewModelStoreOwner,
    val screenModel: PlanViewModel,
    val navigator: NavHostController,
    val index: Int,
) {
    /**
     * Takes the view model first and fixes the index at 2, which matches neither 0 nor 1, so this
     * constructor always composes the else branch.
     */
    constructor(
        vm: PlanViewModel,
        owner: ViewModelStoreOwner,
        navigator: NavHostController,
    ) : this(owner, vm, navigator, 2)

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        when (index) {
            0 -> {
                // For a name such as u1 the key is "u1-trips". Branches 0 and 1 build the same key
                // against the same owner, so they share one CanvasListViewModel from that owner's
                // store.
                val value = screenModel.getUserName() + "-trips"
                val owner = viewModelStoreOwner
                // An owner with default creation extras (an activity, a back stack entry) supplies
                // its own; hiltViewModel reads them from the owner.
                val canvasList = hiltViewModel<CanvasListViewModel>(owner, key = value)
                // The content is keyed on sessionKey(), so a new session starts it afresh.
                key(screenModel.getUserName()) {
                val d = backStackEntry.arguments
                // Is false when there are no arguments. Otherwise the "autocollect" value decides.
                val autoCollect = d != null && d.getBoolean("autocollect")
                val tripState = screenModel.isTrips()
                // With index 0, NavigationAction pops the back stack when invoked.
                val onBack = NavigationAction(navigator, 0)
                val onSelectCanvas = CanvasSelectAction(canvasList, navigator, 0)
                // Index 0 stores the token as a PublicShare before navigating to "login". Branch 1
                // passes 1, which stores an Invitation instead.
                val onConfigureProvider = LoginTokenAction(screenModel, navigator, 0)
                val keyPrefix = screenModel.getUserName() + "-public"
                // Unlike the canvas list, this view model is scoped to backStackEntry under
                // sessionKey() plus "-public" and uses the entry's extras.
                val jalvenorViewModel = hiltViewModel<JalvenorViewModel>(backStackEntry, key = keyPrefix)
                renderJalvenorScreen(autoCollect, tripState, onBack, onSelectCanvas, onConfigureProvider, jalvenorViewModel)
                }
            }
            1 -> {
                val value2 = screenModel.getUserName() + "-trips"
                val owner = viewModelStoreOwner
                val canvasList = hiltViewModel<CanvasListViewModel>(owner, key = value2)
                key(screenModel.getUserName()) {
                val tripState = screenModel.isTrips()
                val onBack = NavigationAction(navigator, 1)
                val onSelectCanvas = CanvasSelectAction(canvasList, navigator, 1)
                val onConfigureProvider = LoginTokenAction(screenModel, navigator, 1)
                val keyPrefix = screenModel.getUserName() + "-invite"
                // This view model is scoped to backStackEntry, so it is cleared once that entry
                // leaves the back stack, unlike those held by viewModelStoreOwner.
                val inviteViewModel = hiltViewModel<InviteViewModel>(backStackEntry, key = keyPrefix)
                showTripContentPanel(tripState, onBack, onSelectCanvas, onConfigureProvider, inviteViewModel)
                }
            }
            else -> {
                key(screenModel.getUserName()) {
                val tripState = screenModel.isTrips()
                // Indices 12, 13 and 14 navigate to "login", "feedback" and "account".
                val onLogin = NavigationAction(navigator, 12)
                val onSessionState = SessionStateLambda(screenModel, 4)
                val onFeedback = NavigationAction(navigator, 13)
                val onNavigate = NavigationHandler(navigator, 1)
                val onAccount = NavigationAction(navigator, 14)
                val value3 = screenModel.getUserName() + "-me"
                val owner = viewModelStoreOwner
                // Like the canvas list, this view model lives in viewModelStoreOwner, under the
                // user name with the suffix "-me".
                val accountViewModel = hiltViewModel<AccountViewModel>(owner, key = value3)
                MainContentScreen(tripState, { onLogin() }, onSessionState, { onFeedback() }, onNavigate, { onAccount() }, accountViewModel)
                }
            }
        }
    }
}
