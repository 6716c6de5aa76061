/*
 * Composes the trips screen body from the plan view model and the navigation state handed down by
 * TripsScreen. A per-user CanvasListViewModel is fetched first. Its selection, pane and the
 * current route then drive several restartable effects that sync selection, report analytics,
 * reset tabs and handle refresh and deep-link tokens. When a canvas is selected on the trips side,
 * its own view model's loaded flag decides whether the canvas counts as ready. Everything is
 * wrapped in TripsPaneHost, whose dismiss action closes the pane that was current at composition,
 * and TripsScaffold lays out the bottom bar and the content.
 */
package app.trip.ui2

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavHostController
import app.jalvenor.CanvasDetailViewModel as CanvasViewModel
import app.jalvenor.LinkedCanvasNavigation
import app.zalvera.ArticleFeedViewModel as ShellViewModel
import app.trip.mode.TripListMode
import app.canvas.CanvasListViewModel
import app.notice.JalvenorNotice
import app.ui.pane.TripsPaneHost
import com.ixtanor.core.shared.XpNativeRegistrationContext

@Composable
internal fun TripsScreenContent2(
    primary: PlanViewModel,
    lifecycleOwner: LifecycleOwner,
    currentRoute: String?,
    refreshState: State<*>,
    isStandalone: Boolean,
    onExit: () -> Unit,
    navController: NavHostController,
    listMode: MutableState<TripListMode>,
    expanded: Boolean,
    shellViewModel: ShellViewModel,
    registrationContext: XpNativeRegistrationContext,
    pendingState: MutableState<JalvenorNotice?>,
) {
    val storeOwner = canvasStoreOwner()
    // The key carries the user name, so each user gets a separate list view model in the same
    // store owner.
    val tripsViewModel: CanvasListViewModel = hiltViewModel(storeOwner, key = primary.getUserName() + "-trips")
    // Keyed on the user name, so a change of user drops any linked-canvas focus left over from the
    // previous user.
    val linkedFocus = remember(primary.getUserName()) { mutableStateOf<LinkedCanvasNavigation?>(null) }
    DisposableEffect(tripsViewModel, lifecycleOwner) {
        observeTripsLifecycle(tripsViewModel, lifecycleOwner)
    }
    // Restarts whenever the route, the selected canvas or the pane changes; the analytics report
    // is skipped while no route exists yet.
    LaunchedEffect(currentRoute, tripsViewModel.selectedCanvasId, tripsViewModel.pane) {
        syncTripsSelection(tripsViewModel, currentRoute)
        currentRoute?.let { RetireAnalyticsReporter(tripsViewModel, it).report() }
    }
    LaunchedEffect(currentRoute, tripsViewModel) {
        currentRoute?.let { TabResetJob(tripsViewModel, it).run() }
    }
    LaunchedEffect(refreshState.value, isStandalone) {
        // The handler is told to act only when the screen is not standalone; the effect reruns on
        // each new refresh value.
        PendingTokenHandler(!isStandalone, refreshState, primary, onExit, this).handle()
    }
    // The unchecked cast only widens the list-mode state's type for the handler.
    LaunchedEffect(primary.eventState.value, currentRoute, isStandalone) {
        @Suppress("UNCHECKED_CAST")
        DeepLinkTokenHandler(!isStandalone, currentRoute, primary, navController, listMode as MutableState<Any?>).handle()
    }
    val pane = tripsViewModel.pane
    // A selection only counts while the plan view model is in trips; otherwise no canvas view
    // model is requested.
    val canvasId = tripsViewModel.selectedCanvasId?.takeIf { primary.isTrips() }
    // The canvas view model is scoped to the enclosing screen model, or to "standalone" without one.
    val canvasLoaded: Boolean? = if (canvasId != null) {
        val canvasOwner = canvasStoreOwner()
        val scopeKey = LocalScreenModel.current?.getUserName() ?: "standalone"
        // With scope "u1" and canvas "42" the key is "u1-canvas-42", so each canvas gets its own
        // instance per scope.
        hiltViewModel<CanvasViewModel>(canvasOwner, key = "$scopeKey-canvas-$canvasId").loaded
    } else {
        null
    }
    // Both null (no canvas) and false (still loading) leave the canvas not ready.
    val canvasReady = canvasLoaded == true
    TripsPaneHost(pane, { tripsViewModel.closePane(pane) }) {
        TripsScaffold(
            currentRoute,
            expanded,
            canvasReady,
            primary,
            tripsViewModel,
            shellViewModel,
            navController,
            registrationContext,
            storeOwner,
            linkedFocus,
            listMode,
            pendingState,
        )
    }
}

@Composable
private fun TripsScaffold(
    currentRoute: String?,
    expanded: Boolean,
    canvasReady: Boolean,
    primary: PlanViewModel,
    tripsViewModel: CanvasListViewModel,
    shellViewModel: ShellViewModel,
    navController: NavHostController,
    registrationContext: XpNativeRegistrationContext,
    storeOwner: ViewModelStoreOwner,
    linkedFocus: MutableState<LinkedCanvasNavigation?>,
    listMode: MutableState<TripListMode>,
    pendingState: MutableState<JalvenorNotice?>,
) {
    // The bottom bar is built and invoked on the spot, and the body content receives the
    // Scaffold's padding so it is not drawn under the bar.
    Scaffold(
        bottomBar = {
            // The bar waits for the nav graph's first route.
            if (currentRoute != null) NavigationLambda(
                2,
                currentRoute,
                tripsViewModel,
                primary,
                shellViewModel,
                navController,
                expanded,
                canvasReady,
            )()
        },
    ) { padding ->
        TripsScreenContent(
            navController,
            primary,
            currentRoute,
            registrationContext,
            storeOwner,
            shellViewModel,
            expanded,
            linkedFocus,
            tripsViewModel,
            listMode,
            pendingState,
        )(padding)
    }
}
