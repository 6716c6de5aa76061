/*
 * Draws the trip canvas destination in one of two modes picked by variant: 0 lays out the trips
 * list beside the selected canvas, and any other value shows the canvas named by the entry's
 * canvasId argument. Both modes take the trips CanvasListViewModel from the root store owner under
 * a per-user key, and the CanvasDetailViewModel from canvasStoreOwner() under a per-canvas key.
 * The detail's isExpanded flag, pushCanvasAvailable and screen.isTrips() then choose between the
 * list, the canvas and a launched effect. hostPanel is shared state: the canvas reads its focus
 * from it, and it is passed to the back, close and link handlers.
 */
package app.trip.ui2

import android.animation.ValueAnimator
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Luggage
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel
import app.canvas.TripListPane
import app.jalvenor.CanvasScreen
import app.jalvenor.LinkedCanvasNavigation
import app.jalvenor.CanvasDetailViewModel
import app.ui.CanvasReturnAction
import app.ui.DispatchLambda
import app.zalvera.OverlayFrameReporter
import app.zalvera.PreviewState
import kotlinx.coroutines.CoroutineScope

/**
 * Each instance captures what one destination needs. viewModel is only handed to
 * CanvasOpenerReference, and the trips model comes from rootStoreOwner rather than from the
 * back-stack entry's own store.
 */
internal class CanvasScreenLambda2(
    private val variant: Int,
    private val rootStoreOwner: ViewModelStoreOwner,
    private val screen: PlanViewModel,
    private val pushCanvasAvailable: Boolean,
    private val hostPanel: MutableState<LinkedCanvasNavigation?>,
    private val navHost: NavHostController,
    private val viewModel: CanvasListViewModel,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        when (variant) {
            0 -> {
                // Keying by user name gives each user a separate trips model in the root store, so
                // user u1 gives "u1-trips". The else branch uses the same owner and key, so both
                // modes get the same model.
                val trips = hiltViewModel<CanvasListViewModel>(rootStoreOwner, key = "${screen.getUserName()}-trips")
                // The selection only counts while the screen shows trips; otherwise it is null and
                // no canvas model is fetched.
                val selectedCanvasId = trips.selectedCanvasId.takeIf { screen.isTrips() }
                val jalvenor = if (selectedCanvasId == null) {
                    null
                } else {
                    // Canvas view models are keyed per screen and canvas.
                    val owner = canvasStoreOwner()
                    // With user u1 and canvas 42 the key is "u1-canvas-42"; with no
                    // LocalScreenModel provided it becomes "standalone-canvas-42".
                    val jalvenorKey = (LocalScreenModel.current?.getUserName() ?: "standalone") + "-canvas-" + selectedCanvasId
                    hiltViewModel<CanvasDetailViewModel>(owner, key = jalvenorKey)
                }
                // Single-pane case: without pushCanvasAvailable, and with no canvas or an
                // unexpanded one, only the list is drawn and syncSelectedCanvas is launched.
                if (!pushCanvasAvailable && (jalvenor == null || !jalvenor.isExpanded)) {
                    // The effect is cancelled and relaunched whenever pushCanvasAvailable or the
                    // selected id changes, so each new selection is synced once.
                    LaunchedEffect(pushCanvasAvailable, trips.selectedCanvasId) {
                        syncSelectedCanvas(trips, screen, navHost)
                    }
                    TripListPane(
                        screen.isTrips(),
                        IdSelectionHandler(trips, 1),
                        NavigationAction(navHost, 9),
                        trips,
                        onOpen = NavigationAction(navHost, 10),
                    )
                } else {
                    val hasFocus = jalvenor?.detailFocus != null
                    Row(Modifier.fillMaxSize()) {
                        // The list pane is hidden while the canvas is focused or expanded.
                        if (!hasFocus && (jalvenor == null || !jalvenor.isExpanded)) {
                            // The list keeps a fixed 360dp width, and the canvas pane takes the
                            // remaining width through weight(1f).
                            Box(Modifier.width(360.dp)) {
                                TripListPane(
                                    screen.isTrips(),
                                    IdSelectionHandler(trips, 0),
                                    NavigationAction(navHost, 7),
                                    trips,
                                    2,
                                    NavigationAction(navHost, 8),
                                )
                            }
                            VerticalDivider()
                        }
                        Box(Modifier.weight(1f)) {
                            val canvasId = trips.selectedCanvasId.takeIf { screen.isTrips() }
                            if (canvasId == null) {
                                // Empty-state placeholder shown until a trip is picked: an icon
                                // over a title and smaller body text taken from string resources.
                                Column(
                                    Modifier.fillMaxSize(),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Icon(Icons.Outlined.Luggage, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                                    Text(stringResource(2131624819), style = MaterialTheme.typography.titleMedium)
                                    Text(
                                        stringResource(2131624818),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            } else {
                                // Keying on user and canvas discards the remembered state below
                                // whenever either changes, so nothing carries over from one canvas
                                // to another.
                                key(screen.getUserName(), canvasId) {
                                    val revision = trips.revision.value
                                    // A pending transition is played only when it targets this
                                    // canvas; otherwise trip is null and CanvasScreen gets no
                                    // transition.
                                    val trip = trips.getCurrentTransition()?.takeIf { it.canvasId == canvasId }
                                    if (trip != null) playIntroTransition(trips, trip)
                                    // The panel focus applies only when hostPanel currently refers
                                    // to this canvas; a panel left over for another canvas yields
                                    // null focus.
                                    val focus = hostPanel.value?.takeIf { it.canvasId == canvasId }?.focus
                                    val onBack = CanvasBackAction(trips, hostPanel, 0)
                                    val onClose = CanvasOpenerReference(screen, viewModel, pushCanvasAvailable, navHost, hostPanel, 0)
                                    // Remembering keeps one onLinked instance across
                                    // recompositions and rebuilds it only when hostPanel or
                                    // canvasId changes. The cast lets PrivacyStateUpdate take the
                                    // panel as untyped state.
                                    val onLinked: () -> Unit = remember(hostPanel, canvasId) {
                                        PrivacyStateUpdate(canvasId, hostPanel as MutableState<Any?>, 0)
                                    }
                                    CanvasScreen(
                                        canvasId,
                                        onBack,
                                        revision,
                                        trip,
                                        null,
                                        null,
                                        null,
                                        null,
                                        onClose,
                                        focus,
                                        onLinked,
                                        CanvasNavigateAction(navHost, 0),
                                        { NavigationHandler(navHost, 0)(it) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // A missing canvasId argument falls back to an empty id rather than failing.
                val canvasId = entry.arguments?.getString("canvasId") ?: ""
                val trips = hiltViewModel<CanvasListViewModel>(rootStoreOwner, key = "${screen.getUserName()}-trips")
                // Canvas view models are keyed per screen and canvas.
                val owner = canvasStoreOwner()
                val jalvenorKey = (LocalScreenModel.current?.getUserName() ?: "standalone") + "-canvas-" + canvasId
                val jalvenor = hiltViewModel<CanvasDetailViewModel>(owner, key = jalvenorKey)
                // There are three outcomes. Off the trips screen, TripsCoroutine runs. With
                // pushCanvasAvailable and an unexpanded canvas, TripsSyncJob runs. Otherwise the
                // canvas is drawn directly.
                if (!screen.isTrips()) {
                    // The Unit key launches the job once while this entry stays composed;
                    // recompositions do not restart it.
                    LaunchedEffect(Unit, TripsCoroutine(navHost, null) as suspend CoroutineScope.() -> Unit)
                } else if (pushCanvasAvailable && !jalvenor.isExpanded) {
                    LaunchedEffect(Unit, TripsSyncJob(trips, canvasId, navHost, null) as suspend CoroutineScope.() -> Unit)
                } else {
                    key(screen.getUserName(), canvasId) {
                        val revision = trips.revision.value
                        val trip = trips.getCurrentTransition()?.takeIf { it.canvasId == canvasId }
                        if (trip != null) playIntroTransition(trips, trip)
                        val focus = hostPanel.value?.takeIf { it.canvasId == canvasId }?.focus
                        // Back here goes through CanvasReturnAction, which also receives navHost,
                        // while the two-pane mode uses CanvasBackAction without it.
                        val onBack = CanvasReturnAction(trips, navHost, hostPanel, 6)
                        val onClose = CanvasOpenerReference(screen, viewModel, pushCanvasAvailable, navHost, hostPanel, 1)
                        val onLinked: () -> Unit = remember(hostPanel, canvasId) {
                            PrivacyStateUpdate(canvasId, hostPanel as MutableState<Any?>, 1)
                        }
                        CanvasScreen(
                            canvasId,
                            onBack,
                            revision,
                            trip,
                            null,
                            null,
                            null,
                            null,
                            onClose,
                            focus,
                            onLinked,
                            CanvasNavigateAction(navHost, 4),
                            { NavigationHandler(navHost, 4)(it) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The intro transition over the trip it opens: its frame loop (OverlayFrameReporter) runs on the
 * trip screen's frames, with the reduced motion of the system's animator setting, and once its
 * last frame is done the trips list finishes it.
 */
@Composable
private fun playIntroTransition(trips: CanvasListViewModel, transition: PreviewState) {
    // This is read once per composition and is not keyed, so a change to the system animator
    // setting is not picked up while this stays composed.
    val reducedMotion = remember { !ValueAnimator.areAnimatorsEnabled() }
    // The clock and the finish callback are recreated for each new transition, so a later
    // transition starts again from 0.
    val clock = remember(transition) { mutableLongStateOf(0L) }
    val onFinished = remember(transition) { mutableStateOf<() -> Unit>({ trips.finishTransition(transition) }) }
    // Keyed on the transition: a new transition cancels the running frame loop and starts another.
    LaunchedEffect(transition) {
        OverlayFrameReporter(transition, reducedMotion, clock, onFinished).run()
    }
    // The overlay's viewport: its size and window offset are the transition's (DispatchLambda kind 26).
    val offsetState = remember(transition) { mutableStateOf(Offset.Zero) }
    val sizeState = remember(transition) { mutableStateOf(IntSize.Zero) }
    // The Box fills its parent, so the reported position and size are those of the whole canvas
    // area.
    Box(Modifier.fillMaxSize().onGloballyPositioned { DispatchLambda(transition, sizeState, offsetState, 26)(it) })
}
