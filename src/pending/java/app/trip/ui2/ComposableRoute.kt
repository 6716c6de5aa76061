package app.trip.ui2

import app.account.AccountViewModel
import app.canvas.CanvasListViewModel
import app.common.showTripContentPanel
import app.ledger.ui2.renderJalvenorScreen
import app.ui.jalvenor.InviteViewModel
import app.ui.jalvenor.JalvenorViewModel
import app.ui.support.MainContentScreen

class ComposableRoute(
    val viewModelStoreOwner: androidx.lifecycle.a0_2,
    val screenModel: PlanViewModel,
    val navigator: x1.A_2,
    val index: Int,
) : (m.h_2, x1.l_2, N.p_2, Int) -> Unit {
    /**
     * Always selects index 2, the branch built on AccountViewModel.
     */
    constructor(
        vm: PlanViewModel,
        owner: androidx.lifecycle.a0_2,
        navigator: x1.A_2,
    ) : this(owner, vm, navigator, 2)

    override operator fun invoke(
        animatedScope: m.h_2,
        backStackEntry: x1.l_2,
        composer: N.p_2,
        changed: Int,
    ) {
        // Each branch passes its own index to the actions it builds, so callbacks differ per
        // screen although some behave the same.
        when (index) {
            0 -> {
                // Branches 0 and 1 request CanvasListViewModel from the same owner under the same
                // key, sessionKey() plus "-trips".
                val value = screenModel.getUserName() + "-trips"
                // Each X call is matched by a later p(false), and they must stay in pairs.
                composer.X(1890788296)
                val owner = viewModelStoreOwner
                val ownerFactory = a1.d_2.l(owner, composer)
                composer.X(1729797275)
                // An owner that is an androidx.lifecycle.j_2 supplies its own extras through a().
                // Any other owner gets u1.a_2.b.
                val ownerExtras = if (owner is androidx.lifecycle.j_2) owner.a() else u1.a_2.b
                val canvasList = Y2.o_2.D(CanvasListViewModel::class.java, owner, value, ownerFactory, ownerExtras, composer) as CanvasListViewModel
                composer.p(false)
                composer.p(false)
                // This U call takes sessionKey() and is matched by the last p(false) in the
                // branch.
                composer.U(1289046721, screenModel.getUserName())
                val d = backStackEntry.d()
                // Is false when d() is null. Otherwise the "autocollect" value decides.
                val autoCollect = d != null && d.getBoolean("autocollect")
                val tripState = screenModel.isTrips()
                val onBack = NavigationAction(navigator, 0)
                val onSelectCanvas = CanvasSelectAction(canvasList, navigator, 0)
                val onConfigureProvider = LoginTokenAction(screenModel, navigator, 0)
                val keyPrefix = screenModel.getUserName() + "-public"
                composer.X(1890788296)
                val factory = a1.d_2.l(backStackEntry, composer)
                composer.X(1729797275)
                // Unlike the canvas list, this view model is scoped to backStackEntry under
                // sessionKey() plus "-public" and uses the entry's a() extras.
                val jalvenorViewModel = Y2.o_2.D(JalvenorViewModel::class.java, backStackEntry, keyPrefix, factory, backStackEntry.a(), composer)
                composer.p(false)
                composer.p(false)
                renderJalvenorScreen(autoCollect, tripState, onBack, onSelectCanvas, onConfigureProvider, jalvenorViewModel as JalvenorViewModel, composer, 262144)
                composer.p(false)
            }
            1 -> {
                val value2 = screenModel.getUserName() + "-trips"
                composer.X(1890788296)
                val owner = viewModelStoreOwner
                val ownerFactory = a1.d_2.l(owner, composer)
                composer.X(1729797275)
                val ownerExtras = if (owner is androidx.lifecycle.j_2) owner.a() else u1.a_2.b
                val canvasList = Y2.o_2.D(CanvasListViewModel::class.java, owner, value2, ownerFactory, ownerExtras, composer) as CanvasListViewModel
                composer.p(false)
                composer.p(false)
                composer.U(1289047877, screenModel.getUserName())
                val tripState = screenModel.isTrips()
                val onBack = NavigationAction(navigator, 1)
                val onSelectCanvas = CanvasSelectAction(canvasList, navigator, 1)
                val onConfigureProvider = LoginTokenAction(screenModel, navigator, 1)
                val keyPrefix = screenModel.getUserName() + "-invite"
                composer.X(1890788296)
                val factory = a1.d_2.l(backStackEntry, composer)
                composer.X(1729797275)
                // Scoped to backStackEntry like branch 0, but keyed sessionKey() plus "-invite".
                val inviteViewModel = Y2.o_2.D(InviteViewModel::class.java, backStackEntry, keyPrefix, factory, backStackEntry.a(), composer)
                composer.p(false)
                composer.p(false)
                showTripContentPanel(tripState, onBack, onSelectCanvas, onConfigureProvider, inviteViewModel as InviteViewModel, composer, 32768)
                composer.p(false)
            }
            else -> {
                composer.U(1289040489, screenModel.getUserName())
                val tripState = screenModel.isTrips()
                val onLogin = NavigationAction(navigator, 12)
                val onSessionState = SessionStateLambda(screenModel, 4)
                val onFeedback = NavigationAction(navigator, 13)
                val onNavigate = NavigationHandler(navigator, 1)
                val onAccount = NavigationAction(navigator, 14)
                val value3 = screenModel.getUserName() + "-me"
                composer.X(1890788296)
                val owner = viewModelStoreOwner
                val ownerFactory = a1.d_2.l(owner, composer)
                composer.X(1729797275)
                val ownerExtras = if (owner is androidx.lifecycle.j_2) owner.a() else u1.a_2.b
                // Sits on the owner, like the canvas list, under sessionKey() plus "-me".
                val accountViewModel = Y2.o_2.D(AccountViewModel::class.java, owner, value3, ownerFactory, ownerExtras, composer)
                composer.p(false)
                composer.p(false)
                MainContentScreen(tripState, onLogin, onSessionState, onFeedback, onNavigate, onAccount, accountViewModel as AccountViewModel, composer, 2097152)
                composer.p(false)
            }
        }
    }
}
