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
import app.jalvenor.CanvasViewModel
import app.jalvenor.JalvenorLinkedTripFocus
import app.shell.ShellViewModel
import app.trip.mode.TripListMode
import app.canvas.CanvasListViewModel
import app.ui.pane.TripsPaneHost
import com.ixtanor.core.shared.XpNativeRegistrationContext

/**
 * Wires the trips view model to lifecycle, route, refresh and shell requests, then hosts the pane
 * and scaffold.
 */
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
    pendingState: MutableState<Any?>,
) {
    val storeOwner = rememberScreenViewModelStoreOwner()
    // The "-trips" suffix on the scope key gives each screen model its own trips view model within
    // the store owner.
    val tripsViewModel: CanvasListViewModel = hiltViewModel(storeOwner, key = primary.getUserName() + "-trips")
    // Keyed on the scope key, so a different screen model starts with no linked focus.
    val linkedFocus = remember(primary.getUserName()) { mutableStateOf<JalvenorLinkedTripFocus?>(null) }
    DisposableEffect(tripsViewModel, lifecycleOwner) {
        observeTripsLifecycle(tripsViewModel, lifecycleOwner)
    }
    // Restarts whenever the route, selected canvas or pane changes; the previous run is cancelled
    // first.
    LaunchedEffect(currentRoute, tripsViewModel.selectedCanvasId, tripsViewModel.pane) {
        syncTripsSelection(tripsViewModel, currentRoute)
    }
    // Route observation is cancelled and relaunched on every route change.
    LaunchedEffect(currentRoute, tripsViewModel) {
        observeTripsRoute(tripsViewModel, currentRoute)
    }
    // Reads the refresh value as a key, so each new value triggers one handling pass.
    LaunchedEffect(refreshState.value, isStandalone) {
        handleRefreshRequest(isStandalone, refreshState, primary, onExit)
    }
    LaunchedEffect(primary.eventState.value, currentRoute, isStandalone) {
        handleShellRequest(isStandalone, currentRoute, primary, navController, listMode)
    }
    val pane = tripsViewModel.pane
    // An inactive screen behaves as if no canvas were selected, so no canvas view model is
    // created.
    val canvasId = tripsViewModel.selectedCanvasId?.takeIf { primary.isTrips() }
    // The canvas view model is scoped to the enclosing screen model, or to "standalone" without one.
    val canvasLoaded: Boolean? = if (canvasId != null) {
        val canvasOwner = rememberScreenViewModelStoreOwner()
        val scopeKey = LocalScreenModel.current?.getUserName() ?: "standalone"
        // The canvas id in the key gives each canvas a separate view model; switching canvases
        // does not reuse the previous one's state.
        hiltViewModel<CanvasViewModel>(canvasOwner, key = "$scopeKey-canvas-$canvasId").loaded
    } else {
        null
    }
    // Both "no canvas" (null) and "not loaded yet" (false) count as not ready.
    val canvasReady = canvasLoaded == true
    // Closing passes the pane read at this composition.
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
    linkedFocus: MutableState<JalvenorLinkedTripFocus?>,
    listMode: MutableState<TripListMode>,
    pendingState: MutableState<Any?>,
) {
    Scaffold(
        bottomBar = {
            TripsBottomBarSlot(
                currentRoute,
                expanded,
                canvasReady,
                primary,
                tripsViewModel,
                shellViewModel,
                navController,
            )
        },
    ) { padding ->
        TripsNavHost(
            padding,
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
        )
    }
}
