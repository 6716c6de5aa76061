/*
 * Renders one of two composable layouts chosen by mode, reading its loosely typed fields through
 * casts whose meaning depends on that mode. Modes 0 and 1 show TripsScreen with the fields passed
 * straight through. Any other mode treats target as the tab route and may show TripsBottomBar
 * wired to an AppTabSelector.
 */
package app.trip.ui2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.zalvera.ArticleFeedViewModel
import app.bridge.ConsentManager
import com.ixtanor.core.shared.XpNativeRegistrationContext
import app.canvas.CanvasListViewModel

class NavigationLambda(
    private val mode: Int,
    private val target: Any?,
    private val source: Any?,
    private val host: PlanViewModel,
    private val store: Any?,
    private val navigation: Any?,
    private val allowAutoOpen: Boolean,
    private val forceOpen: Boolean,
) {
    @Composable
    operator fun invoke() {
        if (mode == 0 || mode == 1) {
            TripsScreen(
                refreshState = target as MutableState<*>,
                onExit = source as () -> Unit,
                screenModel = host,
                bridge = store as ConsentManager,
                registrationContext = navigation as XpNativeRegistrationContext,
                provideTripHost = allowAutoOpen,
                isStandalone = forceOpen,
            )
        } else {
            val tabRoute = target as String
            val isTripsTab = tabRoute == "trips"
            val tripsListViewModel = source as CanvasListViewModel
            // True only on the trips tab when auto-open or force-open is set, the host is on trips
            // and the list has a query; in that case the bottom bar is not shown.
            val shouldDirectProjectAfterRetire =
                isTripsTab && (allowAutoOpen || forceOpen) && host.isTrips() && tripsListViewModel.getQuery() != null
            val useNestedListFlow = tabRoute in TRIP_ROUTES && !shouldDirectProjectAfterRetire
            if (useNestedListFlow) {
                if (tabRoute == "roadbooks") {
                    val communityViewModel = store as ArticleFeedViewModel
                    // On roadbooks the bar is also left out while community mode or the directory
                    // is active, or while a share is pending.
                    if (communityViewModel.isCommunityMode || communityViewModel.directoryActive.value) return
                    if (host.getPendingShare() != null) return
                }
                val canNavigateTo = AppTabSelector(
                    tab = tabRoute,
                    tripsViewModel = tripsListViewModel,
                    navController = navigation as NavHostController,
                )
                TripsBottomBar(currentRoute = tabRoute, actions = canNavigateTo)
            }
        }
    }
}
