/*
 * The roadbooks tab's web host: RoadbooksHost builds and keeps the reader's web host, tracks its
 * loading and error flags, and stacks the local-travel sheet, a progress indicator or an error
 * column over the host view. ParkingSection, the roadbook day's parking card, creates a set of
 * remembered holders once and hands that same set to requestLocation, startLocating,
 * launchParkingAction, dismissParkingOverlays and its dialogs, so all of them read and write one
 * shared group of flags. The rest of the jalvenor screens' functions are in the pending
 * JalvenorUi.2.kt.
 */
package app.jalvenor.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.R
import app.core.StateAccessor
import app.expense.ui.ArticleLambda
import app.trip.ui2.CanvasContentLambda
import app.trip.ui2.PlanViewModel
import app.trip.ui2.SessionStateLambda
import app.trip.ui2.reportVisibility
import app.trip.ui2.languageLocal
import app.webview.ArticleWebController
import app.webview.GrantManager
import app.webview.JalvenorAssetLoader
import app.webview.ReadingViewport
import app.webview.ScrollChangeListener
import app.webview.SessionIdentity
import app.zalvera.ArticleFeedViewModel
import app.zalvera.JalvenorNavigationAction
import app.zalvera.JalvenorTask
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpArticleTravelTarget
import kotlin.jvm.internal.Ref
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import app.elnotra.TransientErrorCheck
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixtanor.core.shared.LocalNetworkSnapshots
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.NetworkState
import kotlinx.coroutines.flow.first
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.SystemClock
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.jalvenor.ActionType
import app.jalvenor.ParkingCardContent
import app.jalvenor.ParkingLaunchAction
import app.jalvenor.ParkingStateFetcher
import app.jalvenor.ParkingStatePoller
import app.jalvenor.PermissionResultCallback
import app.jalvenor.PlaceShareSheet
import app.jalvenor.parkingPutAction
import app.jalvenor.requestLocationFix
import app.map.MapNavigationDialog
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpParkingState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.ClearSelectionCoroutine
import app.jalvenor.JalvenorActionContent
import app.jalvenor.LinkedCanvasNavigation
import app.jalvenor.TripLinkItem
import app.jalvenor.loadJalvenorTripLinks
import app.jalvenor.loadTripCandidates
import app.ui.ActionLambda
import app.ui.TripActions
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpJalvenorTripLink
import com.ixtanor.core.shared.XpRbStop

// True when the server says the caller lost access to the resource or it no longer exists.
fun isAccessLost(error: CoreException): Boolean {
    // The status check matches only when httpStatus is one of the four listed codes. A null status
    // never matches, so such an error counts only through its category. For example, an unrelated
    // category with status 500 gives false, while any category with status 410 gives true.
    return error.category == CoreErrorCategory.READ_DENIED ||
        error.category == CoreErrorCategory.NOT_FOUND_OR_GONE ||
        error.category == CoreErrorCategory.STALE_GENERATION ||
        listOf<Int?>(401, 403, 404, 410).contains(error.httpStatus)
}

/**
 * Hosts the jalvenor web content. It builds an ArticleWebController host and wires it to the
 * model, session and callbacks, then stacks a local-travel sheet, a loading indicator and an
 * error column with a retry button on top of the host view.
 */
@Composable
fun RoadbooksHost(
    session: PlanViewModel,
    model: ArticleFeedViewModel,
    initialPath: String?,
    onClose: (() -> Unit)?,
) {
        val activity = findActivity(LocalContext.current)
        // An Activity from c.g_2.a is preferred. Without one, the plain composition Context is
        // used for the host.
        val hostContext: Context = activity ?: LocalContext.current
        val language = languageLocal.current
        val darkMode = isSystemInDarkTheme()
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        val latestClose = rememberUpdatedState(onClose)
        // loadingState starts as true and errorState as false. Both are handed to the host's
        // result callback and read again further down.
        val loadingState = remember { mutableStateOf(true) }
        val errorState = remember { mutableStateOf(false) }
        // webHandles is built once from the first session and is not rebuilt when
        // session changes.
        val webHandles = remember { GrantManager(SessionStateLambda(session, 10)) }
        // A changed path, context or lifecycle therefore builds a new host, while other argument
        // changes keep the existing one.
        val host = remember(hostContext, lifecycle, initialPath) {
            // The host is handed back to its own callbacks through this reference once created.
            val hostRef = Ref.ObjectRef<ArticleWebController>()
            ArticleWebController(
                hostContext, webHandles, lifecycle,
                ArticleLambda(model, webHandles, session, hostContext, hostRef, initialPath, latestClose),
                { nonce -> session.forgetNonce(nonce) },
                model::navigated,
                { url -> runCatching { hostContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.isSuccess },
                { loading, error -> loadingState.value = loading; errorState.value = error },
                JalvenorAssetLoader(hostContext, StateAccessor(hostRef as Ref.ObjectRef<Any?>, 1), model),
                { language },
                darkMode
            ).also { hostRef.element = it }
        }
        // This effect receives the host and darkMode as they are on this pass.
        SideEffect { host.clientContext.applyTheme(host.webView, darkMode) }
        // The key pairs the session's user with the current generation, or with 0 when there is
        // no session. The effect below restarts on each new key.
        val generationKey = SessionIdentity(session.getUserName().orEmpty(), session.getSession()?.generation ?: 0L)
        // A one-element array created once and kept across passes. The effect receives it together
        // with the new key, so it has both the stored array and the new key.
        val lastGeneration = remember { arrayOf(generationKey) }
        LaunchedEffect(generationKey) {
            JalvenorNavigationAction(lastGeneration, generationKey, session, host, initialPath, latestClose)()
        }
        // The request effect is keyed on host, so it runs again only when a new host is built.
        DisposableEffect(host) {
            host.navigate(url = "${webHandles.baseUri}/739/roadbooks-local.html")
            // The reader session is set up only on a live controller whose policy reports
            // the app-assets origin. Otherwise navigation still happens but no session is
            // installed.
            if (session.getUserName() != null && !host.released && host.policy.isAppAssetsOrigin()) {
                // Leftover pending state is cleared before the new lifecycle and session
                // are installed, so nothing from an earlier page leaks in.
                host.pendingState = null
                host.pendingResult = null
                host.needsRefresh = false
                host.pendingId = null
                host.grantProvider = SessionStateLambda(session, 9)
                host.webView.setOnScrollChangeListener(ScrollChangeListener(host))
                // Posting runs loadReader after the current message on the WebView's
                // thread, once the scroll listener is in place.
                host.webView.post {
                    host.loadReader()
                    // Set after loadReader, whose reset drops them: the place to go back to.
                    host.pendingSession = model.readingViewport
                    // The active and pending sessions refer to the same viewport.
                    host.activeSession = host.pendingSession
                }
            }
            onDispose { model.readingViewport = releaseHost(host) }
        }
        // The flag is true when a path is set, the feed shows an article or its directory.
        BackHandler(initialPath != null || model.isCommunityMode || model.directoryActive.value, { JalvenorTask(initialPath, host, latestClose, 0)() })
        Box(Modifier.fillMaxSize().testTag("roadbooks.host")) {
            // The host view fills the box and is placed first. The sheet, indicator and error
            // column added after it are drawn over it.
            key(host) {
            AndroidView({ host.webView.also { view ->
                (view.parent as? android.view.ViewGroup)?.removeView(view)
                host.layoutListener = view.viewTreeObserver
                view.viewTreeObserver.addOnPreDrawListener(host.scrollListener)
                // Once attached, the window's observer holds the listener, so it is kept for removal.
                view.addOnAttachStateChangeListener(object : android.view.View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: android.view.View) { host.layoutListener = v.viewTreeObserver }
                    override fun onViewDetachedFromWindow(v: android.view.View) {}
                })
            } }, Modifier.fillMaxSize())
            }
            val localTravel = model.detail
            if (localTravel != null) {
                LocalTravelSheet(model)
            }
            if (loadingState.value) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
            // The error column fills the box with a center-aligned column spaced 12.0f apart. It holds
            // a message and a button that loads the reader again.
            if (errorState.value) {
                Column(
                    Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).testTag("roadbooks.error"),
                    Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.roadbook_load_failed))
                    Button({ host.loadReader() }) { Text(stringResource(R.string.action_retry)) }
                }
            }
        }
}

/**
 * The host's teardown: returns where the reader was (null without a valid grant) and releases the
 * WebView once.
 */
private fun releaseHost(bridgeWebController: ArticleWebController): ReadingViewport? {
    val binding = bridgeWebController.currentDocument
    var readingViewport: ReadingViewport? = null
    val webView = bridgeWebController.webView
    // Without a binding or with an invalid grant, the callback receives null.
    if (binding != null && bridgeWebController.isGrantValid(binding)) {
        readingViewport = bridgeWebController.pendingSession
        // Fall back to the current scroll position when no pending session can be reused
        if (bridgeWebController.needsRefresh || bridgeWebController.pendingState != null || readingViewport == null) {
            // Scrollable range in pixels. Example: contentHeight 2000, scale 1.5,
            // height 1000 gives 2000; scrollY 500 gives a fraction of 0.25. A range of
            // zero yields 0 instead of dividing by zero.
            val height = (webView.contentHeight * webView.scale - webView.height).coerceAtLeast(0f)
            val progress = if (height > 0f) (webView.scrollY / height).toDouble().coerceIn(0.0, 1.0) else 0.0
            readingViewport = ReadingViewport(emptyList<Int>(), 0, 0.0, progress)
        }
    }
    // The released flag makes the teardown below run only once.
    if (!bridgeWebController.released) {
        bridgeWebController.resetBridge()
        bridgeWebController.released = true
        bridgeWebController.grantProvider = null
        webView.setOnScrollChangeListener(null)
        // A ViewTreeObserver that is no longer alive throws when a listener is
        // removed from it, so a dead one is skipped.
        bridgeWebController.layoutListener?.takeIf { it.isAlive }?.removeOnPreDrawListener(bridgeWebController.scrollListener)
        bridgeWebController.layoutListener = null
        bridgeWebController.lifecycle.removeObserver(bridgeWebController.lifecycleObserver)
        // destroy comes last because the WebView cannot be used afterwards.
        webView.stopLoading()
        webView.destroy()
    }
    return readingViewport
}

/**
 * Shows a sheet for the feed's travel choice whose dismiss action calls model's
 * dismissLocalTravel: my trips made from the article, each opening that trip, and "make the
 * same trip".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalTravelSheet(model: ArticleFeedViewModel) {
    val choice = model.detail ?: return
    ModalBottomSheet(model::dismissLocalTravel, Modifier.testTag("roadbooks.travel")) {
        Column(Modifier.fillMaxWidth().padding(16.dp), Arrangement.spacedBy(12.dp)) {
            choice.items.indices.forEach { index ->
                CanvasContentLambda(choice.items, choice, languageLocal.current, model, null, 2).TargetRow(index)
            }
            choice.error?.let { Text(it.name) }
            Button(model::createTrip, Modifier.fillMaxWidth().testTag("roadbooks.travel.create"), !choice.creating) {
                Text(stringResource(R.string.roadbooks_make_same_trip))
            }
        }
    }
}

/**
 * The Activity check must come first, because an Activity is itself a ContextWrapper and would
 * otherwise be unwrapped past. An Activity inside two wrappers is found after two recursive steps.
 * A chain ending in a context that is neither a wrapper nor an Activity returns null.
 */
fun findActivity(context: Context): Activity? {
    if (context is Activity) {
        return context
    }
    if (context is ContextWrapper) {
        val baseContext = context.baseContext
        return findActivity(baseContext)
    }
    return null
}

/**
 * Shows the parking card for canvasId and runs it through about a dozen remembered holders. The
 * same holders go into the card content, the confirm, navigation and share dialogs, and the helper
 * functions below, so every path reads and writes one shared set of flags.
 */
@Composable
fun ParkingSection(client: CoreClientApi, canvasId: String, onInteraction: (Boolean) -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    val preferences = remember(context) {
        // Mode 0 is Context.MODE_PRIVATE. The file is reopened only when context changes, and
        // requestLocation keeps its "asked" flag in it.
        context.getSharedPreferences("parking_permission", 0)
    }
    // Each of these holders is created only once. No argument is compared, so a new client or
    // canvasId alone does not recreate them.
    val parkingState = remember { mutableStateOf<XpParkingState?>(null) }
    val messageState = remember { mutableStateOf<Int?>(null) }
    val settingsPromptState = remember { mutableStateOf(false) }
    val expandedState = remember { mutableStateOf(false) }
    val confirmActionState = remember { mutableStateOf<ActionType?>(null) }
    val permissionPendingState = remember { mutableStateOf(false) }
    val noteState = remember { mutableStateOf("") }
    val locateJobState = remember { mutableStateOf<Job?>(null) }
    val refreshingState = remember { mutableStateOf(false) }
    val navTargetState = remember { mutableStateOf<NavPoint?>(null) }
    val shareTargetState = remember { mutableStateOf<PlaceShareReference?>(null) }
    // startedState is seeded from the lifecycle's STARTED check and recreated only when a
    // different lifecycle object arrives. The observer below also receives it.
    val startedState = remember(lifecycle) { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    val latestOnInteraction = rememberUpdatedState(onInteraction)
    // interacting is false only when all six are clear: no locate job, no pending permission
    // request, no confirm action, the card collapsed, and no navigation or share target. For
    // example, an open confirm dialog with nothing else set gives true.
    val interacting = locateJobState.value != null || permissionPendingState.value ||
        confirmActionState.value != null || expandedState.value ||
        navTargetState.value != null || shareTargetState.value != null
    // The effect is keyed on interacting, so it runs again on each flip between true and false;
    // leaving the composition reports false.
    DisposableEffect(interacting, effect = reportVisibility(interacting, latestOnInteraction))
    // The permission result receives every holder that startLocating takes, plus the
    // settings-prompt holder and the lifecycle, context and scope.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        PermissionResultCallback(
            lifecycle, context, permissionPendingState, scope, locateJobState, messageState, client, canvasId,
            refreshingState, parkingState, confirmActionState, expandedState, navTargetState, shareTargetState,
            settingsPromptState
        )
    )
    // The observer is keyed on lifecycle, so a new lifecycle object replaces it. Below STARTED a
    // running locate and any open overlay are dropped.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, _ ->
            startedState.value = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            if (!startedState.value) {
                locateJobState.value?.cancel()
                locateJobState.value = null
                permissionPendingState.value = false
                confirmActionState.value = null
                setFlag(expandedState, false)
                navTargetState.value = null
                shareTargetState.value = null
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    val parking = parkingState.value
    // syncPending is true only for a non-null parking state whose syncState is 2; with no parking
    // state it is false.
    val syncPending = parking != null && parking.syncState == 2
    val started = startedState.value
    val refreshing = refreshingState.value
    // This effect restarts whenever started, syncPending or refreshing changes. The poller receives
    // syncPending as it was on this pass.
    LaunchedEffect(started, syncPending, refreshing) {
        ParkingStatePoller(
            syncPending, client, canvasId, lifecycle, startedState, refreshingState, parkingState, messageState,
            locateJobState, permissionPendingState, confirmActionState, expandedState, navTargetState,
            shareTargetState
        ).poll()
    }
    val point: XpParkingPoint? = parkingState.value?.point
    // syncFailed follows syncState 3 in the same way that syncPending follows syncState 2.
    val syncFailed = parkingState.value?.syncState == 3
    // busy is true while a refresh runs, a locate job is held or a permission request is pending.
    // The card content receives it alongside the separate sync flags.
    val busy = refreshingState.value || locateJobState.value != null || permissionPendingState.value
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).testTag("rb.parking"),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        ParkingCardContent(
            point, syncPending, syncFailed, busy, context, locateJobState, preferences, permissionLauncher,
            confirmActionState, messageState, settingsPromptState, lifecycle, scope, client, canvasId,
            refreshingState, parkingState, permissionPendingState, expandedState, navTargetState,
            shareTargetState, noteState
        ).Content(this)
    }
    val pendingAction = confirmActionState.value
    if (pendingAction != null) {
        // Each confirm action picks its own string resource id, which the title and the confirm
        // action both receive.
        val messageId = when (pendingAction) {
            ActionType.UPDATE -> 2131624412
            ActionType.NOTE -> 2131624399
            ActionType.CLEAR -> 2131624386
            ActionType.CLEAR_SYNCED -> 2131624388
        }
        // The confirm action is built again on every pass, so it always holds the current point
        // and pendingAction.
        val confirmAction = ParkingLaunchAction(
            pendingAction, point, confirmActionState, context, preferences, permissionLauncher, messageState,
            settingsPromptState, lifecycle, scope, locateJobState, client, canvasId, refreshingState, parkingState,
            permissionPendingState, expandedState, navTargetState, shareTargetState, noteState
        )
        AlertDialog(
            onDismissRequest = { confirmActionState.value = null },
            confirmButton = {
                TextButton(confirmAction, Modifier.testTag("rb.parking.confirm")) { Text(stringResource(messageId)) }
            },
            dismissButton = {
                TextButton({ confirmActionState.value = null }) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { Text(stringResource(messageId)) },
            text = {
                // The note confirmation edits the note; the others only ask.
                if (pendingAction == ActionType.NOTE) {
                    OutlinedTextField(noteState.value, { noteState.value = it }, Modifier.testTag("rb.parking.note"))
                }
            },
        )
    }
    val navTarget = navTargetState.value
    // The navigation sheet appears while navTargetState holds a point.
    if (navTarget != null) {
        MapNavigationDialog(client, null, navTarget, { navTargetState.value = null }, true)
    }
    val shareTarget = shareTargetState.value
    if (shareTarget != null) {
        // The share sheet gets a loader built on every pass and a reset remembered once; the reset
        // holds the parking, job and overlay holders.
        val shareLoader = ParkingStateFetcher(client, canvasId, parkingState)
        val shareReset = remember {
            {
                resetParkingState(
                    parkingState, locateJobState, permissionPendingState, confirmActionState, expandedState,
                    navTargetState, shareTargetState
                )
            }
        }
        PlaceShareSheet(client, canvasId, shareTarget, { shareTargetState.value = null }, shareLoader, shareReset)
    }
}

/**
 * dismissParkingOverlays calls this to collapse the card.
 */
fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun startLocating(
    lifecycle: Lifecycle,
    scope: CoroutineScope,
    jobState: MutableState<Job?>,
    messageState: MutableState<Int?>,
    context: Context,
    client: CoreClientApi,
    canvasId: String,
    refreshingState: MutableState<Boolean>,
    parkingState: MutableState<XpParkingState?>,
    permissionPendingState: MutableState<Boolean>,
    confirmActionState: MutableState<ActionType?>,
    expandedState: MutableState<Boolean>,
    navTargetState: MutableState<NavPoint?>,
    shareTargetState: MutableState<PlaceShareReference?>
) {
    // Does nothing while a job is already held or while the lifecycle check against STARTED fails.
    // Repeated calls during locating therefore start at most one job.
    if (jobState.value == null && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        // Any earlier message is cleared before the new attempt.
        messageState.value = null
        // The job is created lazily so that it is stored in jobState before it starts. The body
        // also receives jobState, and a second call that arrives in the meantime already sees a
        // non-null job.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            locateParking(
                context, lifecycle, messageState, client, canvasId, scope, refreshingState, parkingState, jobState,
                permissionPendingState, confirmActionState, expandedState, navTargetState, shareTargetState
            )
        }
        jobState.value = job
        job.start()
    }
}

/**
 * The locate job's body: a fix from every enabled provider (the first precise one, else the most
 * accurate approximate one within the time limit), saved as the parking spot while the screen is
 * still started. The job holder is cleared on every exit.
 */
private suspend fun locateParking(
    context: Context,
    lifecycle: Lifecycle,
    messageState: MutableState<Int?>,
    client: CoreClientApi,
    canvasId: String,
    scope: CoroutineScope,
    refreshingState: MutableState<Boolean>,
    parkingState: MutableState<XpParkingState?>,
    jobState: MutableState<Job?>,
    permissionPendingState: MutableState<Boolean>,
    confirmActionState: MutableState<ActionType?>,
    expandedState: MutableState<Boolean>,
    navTargetState: MutableState<NavPoint?>,
    shareTargetState: MutableState<PlaceShareReference?>
) {
    try {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
            .filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
        val bestFix = Ref.ObjectRef<XpParkingPoint?>()
        val point = if (providers.isEmpty()) {
            null
        } else {
            withTimeoutOrNull(PARKING_FIX_TIMEOUT_MS) {
                // A fix counts when it was taken at most 5 s before this request (ParkingFixListener).
                requestLocationFix(
                    providers, locationManager, System.currentTimeMillis(), SystemClock.elapsedRealtimeNanos(),
                    context, bestFix
                )
            } ?: bestFix.element
        }
        if (point == null) {
            messageState.value = R.string.parking_location_unavailable
        } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            launchParkingAction(
                scope, refreshingState, messageState, parkingState, jobState, permissionPendingState,
                confirmActionState, expandedState, navTargetState, shareTargetState
            ) { parkingPutAction(client, canvasId, point) }
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: SecurityException) {
        // Thrown when location permission is missing; it is reported with its own message.
        messageState.value = R.string.parking_needs_location_permission
    } finally {
        jobState.value = null
    }
}

private const val PARKING_FIX_TIMEOUT_MS = 15_000L

/**
 * A full-width progress bar tagged "rb.parking.locating", shown while a locate or save runs.
 */
@Composable
fun LocatingIndicator() {
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth().testTag("rb.parking.locating").clip(RoundedCornerShape(12.dp)),
        color = MaterialTheme.colorScheme.primary,
        trackColor = MaterialTheme.colorScheme.primaryContainer,
    )
}

/**
 * A tonal button with a 10dp corner shape, 12dp horizontal and 8dp vertical padding, at least 44dp
 * high. modifier defaults to Modifier and enabled defaults to true.
 */
@Composable
fun CompactButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    Button(
        onClick, modifier.heightIn(min = 44.dp), enabled, RoundedCornerShape(10.dp),
        ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
        ),
        contentPadding = PaddingValues(12.dp, 8.dp, 12.dp, 8.dp),
        content = content,
    )
}

fun readFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun requestLocation(
    context: Context,
    preferences: SharedPreferences,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    confirmActionState: MutableState<ActionType?>,
    messageState: MutableState<Int?>,
    settingsPromptState: MutableState<Boolean>,
    lifecycle: Lifecycle,
    scope: CoroutineScope,
    jobState: MutableState<Job?>,
    client: CoreClientApi,
    canvasId: String,
    refreshingState: MutableState<Boolean>,
    parkingState: MutableState<XpParkingState?>,
    permissionPendingState: MutableState<Boolean>,
    expandedState: MutableState<Boolean>,
    navTargetState: MutableState<NavPoint?>,
    shareTargetState: MutableState<PlaceShareReference?>
) {
    // Any open confirm dialog, message and settings prompt are cleared before every attempt,
    // whatever happens next.
    confirmActionState.value = null
    messageState.value = null
    settingsPromptState.value = false
    // When coarse location is granted, locating starts at once and nothing is written to
    // preferences.
    if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
        startLocating(
            lifecycle, scope, jobState, messageState, context, client, canvasId, refreshingState, parkingState,
            permissionPendingState, confirmActionState, expandedState, navTargetState, shareTargetState
        )
        return
    }
    val activity = findActivity(context)
    // Once asked and the system will no longer show the dialog, point the user to the settings instead.
    if (preferences.getBoolean("asked", false) && activity != null &&
        !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION")
    ) {
        // Both the message and the settings prompt are set here, and no permission request is
        // made.
        messageState.value = 2131624401
        settingsPromptState.value = true
        return
    }
    // The pending flag and the "asked" flag are set before the launcher is called, so a later call
    // can take the settings branch. Fine and coarse location are requested together.
    permissionPendingState.value = true
    preferences.edit().putBoolean("asked", true).apply()
    permissionLauncher.launch(
        arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
    )
}

/**
 * Clears the message, the confirm action and the navigation and share targets, sets the pending
 * and expanded flags to false, and cancels any held job. jobState itself is left as it is.
 */
fun dismissParkingOverlays(
    messageState: MutableState<Int?>,
    jobState: MutableState<Job?>,
    permissionPendingState: MutableState<Boolean>,
    confirmActionState: MutableState<ActionType?>,
    expandedState: MutableState<Boolean>,
    navTargetState: MutableState<NavPoint?>,
    shareTargetState: MutableState<PlaceShareReference?>
) {
    messageState.value = null
    val job = jobState.value
    if (job != null) {
        job.cancel(null)
    }
    permissionPendingState.value = false
    confirmActionState.value = null
    setFlag(expandedState, false)
    navTargetState.value = null
    shareTargetState.value = null
}

/**
 * The parking spot is gone (access lost, or its share reset): the state is dropped and every
 * overlay closed, the running locate cancelled.
 */
fun resetParkingState(
    parkingState: MutableState<XpParkingState?>,
    activeState: MutableState<Job?>,
    refreshState: MutableState<Boolean>,
    loadingState: MutableState<ActionType?>,
    errorState: MutableState<Boolean>,
    visibleState: MutableState<NavPoint?>,
    dismissState: MutableState<PlaceShareReference?>
) {
    // The holders are, in order: the spot, the locate job, the pending permission request, the
    // confirm action, the card's menu, and the navigation and share targets.
    parkingState.value = null
    activeState.value?.cancel(null)
    refreshState.value = false
    loadingState.value = null
    setFlag(errorState, false)
    visibleState.value = null
    dismissState.value = null
}

fun launchParkingAction(
    scope: CoroutineScope,
    savingState: MutableState<Boolean>,
    messageState: MutableState<Int?>,
    parkingState: MutableState<XpParkingState?>,
    jobState: MutableState<Job?>,
    permissionPendingState: MutableState<Boolean>,
    confirmActionState: MutableState<ActionType?>,
    expandedState: MutableState<Boolean>,
    navTargetState: MutableState<NavPoint?>,
    shareTargetState: MutableState<PlaceShareReference?>,
    action: suspend () -> XpParkingState
) {
    // savingState acts as a gate: while it holds true, a second call returns at once without
    // launching anything.
    if (savingState.value) {
        return
    }
    savingState.value = true
    messageState.value = null
    // The coroutine receives action and every holder, savingState included: the state the core
    // answers is shown, a lost spot resets the card, any other failure leaves a message, and the
    // gate opens again on every exit.
    scope.launch {
        try {
            parkingState.value = action()
        } catch (error: CancellationException) {
            throw error
        } catch (error: CoreException) {
            if (isAccessLost(error)) {
                resetParkingState(
                    parkingState, jobState, permissionPendingState, confirmActionState, expandedState,
                    navTargetState, shareTargetState
                )
            }
            messageState.value = R.string.message_parking_unavailable
        } finally {
            savingState.value = false
        }
    }
}

// Only a synced parking spot with a known version can be shared.
fun parkingShareReference(state: XpParkingState): PlaceShareReference? {
    // syncState 1, a point and version 7 give a reference of type "ACTUAL_PARKING" with version 7.
    // Version 0, a null point or any other syncState give null.
    return state.takeIf { it.syncState == 1 && it.point != null && it.version > 0L }
        ?.let { current -> PlaceShareReference("ACTUAL_PARKING", parkingVersion = current.version) }
}

/**
 * Shows the current canvas's trip links in a sheet, optionally narrowed to one occurrence. An
 * unlink confirmation dialog is added while viewModel.P holds a link.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripLinksSheet(
    viewModel: CanvasDetailViewModel,
    occurrenceId: String? = null,
    startExpanded: Boolean = false,
    onDismiss: () -> Unit,
    onOpen: (LinkedCanvasNavigation) -> Unit,
) {
    val occurrence: String? = occurrenceId
    var expanded = startExpanded
    // When viewModel.z() gives no canvas, nothing is drawn.
    val canvas: XpCanvas? = viewModel.currentCanvas()
    if (canvas == null) {
        return
    } else {
        val canvasId = canvas.canvasId
        // expandedState starts from the expanded argument. It is recreated, losing any user
        // change, when canvasId or occurrence changes.
        val expandedState = remember(canvasId, occurrence) { mutableStateOf(expanded) }
        val queryState = remember { mutableStateOf("") }
        val selectionState = remember { mutableStateOf<Any?>(null) }
        val allLinks: Iterable<*> = viewModel.stopTripsState.value
        val occurrenceLinks = ArrayList<Any?>()
        // With a null occurrence every link passes this filter; otherwise only links whose
        // occurrenceId equals it pass.
        for (item in allLinks) {
            val link = item as XpJalvenorTripLink
            if (occurrence != null && link.occurrenceId != occurrence) {
                continue
            }
            occurrenceLinks.add(item)
        }
        val canvasLinks = ArrayList<XpJalvenorTripLink>()
        for (item in occurrenceLinks) {
            val link = item as XpJalvenorTripLink
            // This narrower list also requires roadCanvasId to match the canvas. With a null
            // occurrence, only links whose occurrenceId is null pass. For example, with occurrence
            // null and links (canvas A, occ null) and (canvas A, occ 7) on canvas A, only the
            // first is kept here, while occurrenceLinks keeps both.
            if (link.roadCanvasId == canvas.canvasId && link.occurrenceId == occurrence) {
                canvasLinks.add(link)
            }
        }
        val tripCanvasIds = ArrayList<String>()
        for (link in canvasLinks) {
            val tripCanvasId = link.tripCanvasId
            // Links without a tripCanvasId add nothing; the remaining ids go through toSet to
            // form linkedTripIds.
            if (tripCanvasId != null) {
                tripCanvasIds.add(tripCanvasId)
            }
        }
        val linkedTripIds = tripCanvasIds.toSet()
        var stop: XpRbStop? = null
        // The stop is the first one, over all days in order, whose occurrenceId matches. With no
        // occurrence or no match it stays null, and stopEditable is then false.
        if (occurrence != null) {
            val stopIterator = canvas.days.asSequence().flatMap { it.stops }.iterator()
            while (stopIterator.hasNext()) {
                val candidate = stopIterator.next()
                if ((candidate as XpRbStop).occurrenceId == occurrence) {
                    stop = candidate
                    break
                }
            }
        }
        val stopEditable = stop != null && viewModel.canEditStop(stop)
        // Managing links requires all three conditions: a jalvenor canvas, the OWNER role and a
        // canvas that is not public.
        val canManage = canvas.isJalvenor && canvas.role == MemberRole.OWNER && !canvas.isPublic
        // Keyed on the current expanded value and on occurrence, so W4 runs again each time the
        // sheet is expanded or collapsed.
        LaunchedEffect(readFlag(expandedState), occurrence) {
            // The links are read again; with the picker open, the trips the stop can be linked to too.
            val requestId = ++viewModel.stopTripsSeq
            viewModel.setStopTripsLoading(true)
            viewModel.loadJalvenorTripLinks(requestId, canvas)
            val pickerStop = occurrence?.let(viewModel::findStop)
            if (readFlag(expandedState) && pickerStop != null && requestId == viewModel.stopTripsSeq) {
                viewModel.stopTripsOccurrenceId = occurrence
                viewModel.setStopTripsLoading(true)
                viewModel.loadTripCandidates(requestId, pickerStop)
            }
        }
        // Keyed on the list returned by viewModel.K(), so X4 runs again when that list object
        // changes. X4 receives occurrenceLinks as computed on this pass.
        LaunchedEffect(viewModel.stopTripsState.value) {
            ClearSelectionCoroutine(occurrenceLinks.map { it as XpJalvenorTripLink }, selectionState, expandedState)(this)
        }
        ModalBottomSheet(onDismissRequest = onDismiss) {
            TripLinksSheetContent(
                viewModel, stopEditable, expandedState, canvas, queryState, linkedTripIds,
                selectionState, occurrence, occurrenceLinks, canManage, onOpen
            )
        }
        // The dialog's dismiss action is bound to viewModel.cancelTripUnlink, so closing it
        // cancels the pending unlink.
        if ((viewModel.pendingLinkState.value as XpJalvenorTripLink?) != null) {
            AlertDialog(
                onDismissRequest = viewModel::cancelTripUnlink,
                confirmButton = { JalvenorActionContent(viewModel, 2)() },
                dismissButton = { JalvenorActionContent(viewModel, 3)() },
                title = { Text(stringResource(R.string.trip_links_unlink)) },
                text = { Text(stringResource(R.string.trip_links_unlink_message)) },
            )
        }
    }
}

/**
 * The sheet's body: the links (a row opens its trip; with [canManage] it can be unlinked) and, for a
 * stop the user may edit, the picker of trips to link to it.
 */
@Composable
private fun TripLinksSheetContent(
    viewModel: CanvasDetailViewModel,
    stopEditable: Boolean,
    expandedState: MutableState<Boolean>,
    canvas: XpCanvas,
    queryState: MutableState<String>,
    linkedTripIds: Set<String>,
    selectionState: MutableState<Any?>,
    occurrence: String?,
    occurrenceLinks: ArrayList<Any?>,
    canManage: Boolean,
    onOpen: (LinkedCanvasNavigation) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp).testTag("trip.links.sheet")) {
        Text(stringResource(R.string.jalvenor_action_links), style = MaterialTheme.typography.titleMedium)
        viewModel.stopTripsErrorState.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (viewModel.stopTripsLoadingState.value) CircularProgressIndicator()
        val links = ArrayList(occurrenceLinks.map { it as XpJalvenorTripLink })
        LazyColumn(Modifier.heightIn(max = 240.dp)) {
            items(links.size) { index ->
                with(TripLinkItem(links, canManage, canvas, { link -> TripActions(canvas, link, onOpen, 11)() }, viewModel)) {
                    Content(index)
                }
            }
        }
        if (stopEditable && !readFlag(expandedState)) {
            TextButton({ setFlag(expandedState, true) }, Modifier.testTag("trip.links.add")) {
                Text(stringResource(R.string.trip_links_link))
            }
        } else if (stopEditable) {
            OutlinedTextField(
                value = queryState.value,
                onValueChange = { queryState.value = it },
                modifier = Modifier.fillMaxWidth().testTag("trip.links.query"),
                placeholder = { Text(stringResource(R.string.trip_links_search)) },
                singleLine = true,
            )
            // Trips linked already are not offered again; the query narrows the rest by title.
            val query = queryState.value.trim()
            val rows = viewModel.rowsState.value.filter {
                it.id !in linkedTripIds && (query.isEmpty() || it.title.orEmpty().contains(query, ignoreCase = true))
            }
            LazyColumn(Modifier.heightIn(max = 240.dp)) {
                items(rows, key = { it.id.orEmpty() }) { row ->
                    val selected = (selectionState.value as XpCanvasListItem?)?.id == row.id
                    Row(
                        Modifier.fillMaxWidth()
                            .selectable(selected) { selectionState.value = row }
                            .padding(vertical = 8.dp)
                            .testTag("trip.links.candidate.${row.id}"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected, onClick = null)
                        Text(row.title.orEmpty())
                    }
                }
            }
            Button(
                onClick = { ActionLambda(selectionState, linkedTripIds, occurrence, viewModel, 8)() },
                enabled = selectionState.value != null && !viewModel.isLinking(),
                modifier = Modifier.testTag("trip.links.confirm"),
            ) {
                Text(stringResource(R.string.trip_links_link))
            }
        }
    }
}

/**
 * Shows an image for model and tracks failure, layout and retry state in four holders. An effect
 * keyed on model and the current NetworkSnapshot receives all of these holders, autoRetry and the
 * lifecycle state.
 */
@Composable
fun NetworkAwareImage(
    model: Any,
    contentDescription: String?,
    modifier: Modifier,
    autoRetry: Boolean,
    onSuccess: (() -> Unit)? = null,
    onFailure: (() -> Unit)? = null,
    placeholder: Painter? = null,
) {
    var snapshot: NetworkSnapshot? = null
    val context = LocalContext.current
    // The request is rebuilt only when context or model changes. A model that is already an
    // ImageRequest becomes the base of the builder; any other model is set as the builder's data.
    val request = remember(context, model) {
        val existingRequest = if (model is ImageRequest) model else null
        val requestBuilder: ImageRequest.Builder
        if (existingRequest != null) {
            requestBuilder = ImageRequest.Builder(existingRequest, context)
        } else {
            requestBuilder = ImageRequest.Builder(context)
            requestBuilder.data(model)
        }
        requestBuilder.build()
    }
    // Without a LocalNetworkSnapshots provider, the snapshot stays null and no state is collected
    // for it.
    val snapshots = LocalNetworkSnapshots.current
    val networkState: State<NetworkSnapshot>? = snapshots?.collectAsState()
    if (networkState != null) {
        snapshot = networkState.value as NetworkSnapshot?
    }
    val lifecycleState = LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    // failedState, laidOutState, retryKeyState and lastRetryState are each recreated whenever
    // model changes. A new model therefore starts with false, false, 0 and 0.
    val failedState = remember(model) { mutableStateOf(false) }
    val laidOutState = remember(model) { mutableStateOf(false) }
    val retryKeyState = remember(model) { mutableStateOf(0L) }
    val lastRetryState = remember(model) { mutableStateOf(0L) }
    // The effect is keyed on model and snapshot, so a new snapshot object relaunches it with
    // the same holders and autoRetry. An available snapshot retries a failed image once, when it
    // is laid out and its lifecycle at least started; lastRetryState holds the epoch retried on.
    LaunchedEffect(model, snapshot) {
        val current = snapshot
        if (!autoRetry || current == null || current.state != NetworkState.AVAILABLE) return@LaunchedEffect
        if (lastRetryState.value == current.epoch) return@LaunchedEffect
        snapshotFlow { failedState.value && laidOutState.value && lifecycleState.value.isAtLeast(Lifecycle.State.STARTED) }
            .first { it }
        lastRetryState.value = current.epoch
        retryKeyState.value = retryKeyState.value + 1
    }
    // The image call below sits in a group whose key combines model with the current retryKey
    // value. A new retryKey value changes that key even when model stays the same.
    key(model, retryKeyState.value) {
        // The layout callback captures only laidOutState, so it is rebuilt only when that holder
        // changes, which happens together with model.
        val layoutCallback = remember(laidOutState) { { _: LayoutCoordinates -> laidOutState.value = true } }
        val trackedModifier = modifier.onGloballyPositioned(layoutCallback)
        // TransientErrorCheck gets index 0 for the success handler and index 1 for the failure
        // handler, and both share the same failedState.
        val successHandler = remember(failedState, onSuccess) { TransientErrorCheck(onSuccess, failedState, 0) }
        val failureHandler = remember(failedState, onFailure) { TransientErrorCheck(onFailure, failedState, 1) }
        // placeholderPainter is passed for two painter arguments.
        AsyncImage(
            request, contentDescription, trackedModifier, placeholder = placeholder, error = placeholder,
            onSuccess = successHandler, onError = failureHandler,
        )
    }
}

/**
 * Shows amount as whole yuan in the bodySmall style and the onSurfaceVariant color.
 */
@Composable
fun RoundedUpText(amount: Double) {
        // The number shown is rounded up and converted to Int: 12.1 becomes 13, 12.0 stays 12, and
        // -0.5 becomes 0.
        val text = stringResource(2131624384, Math.ceil(amount).toInt())
        val style = MaterialTheme.typography.bodySmall
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = style)
}
