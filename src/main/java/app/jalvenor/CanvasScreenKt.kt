/*
 * Renders the detail page for one canvas and wires the actions its top bar, body, dialogs and
 * sheets share. CanvasScreen binds four view models to the canvas id, works out the split layout
 * and whether the requested target exists, and keeps local flags that open dialogs and sheets. The
 * top-level helpers hold the shared actions. closeCanvas tears down per-canvas session state, then
 * opens a pending ledger ref or goes back. openRef stores the ref and waits for the view model to
 * save before closing. applyLayoutMode updates focus and layout state, and startReminderSync
 * checks its guards before launching the reminder upload job. CanvasErrorMessage is a separate
 * centred error panel with an optional retry button.
 */
package app.jalvenor

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.feedback.LocalUiFeedback
import app.feedback.UiFeedback
import app.reminder.ReminderViewModel
import app.trip.ui2.LocalScreenModel
import app.canvas.TripCreateViewModel
import app.canvas.TripUiUtils
import kotlinx.coroutines.CoroutineScope
import app.trip.ui2.PlanViewModel
import app.trip.ui2.canvasStoreOwner
import app.trip.ui2.languageLocal
import app.zalvera.PreviewState
import com.ixtanor.core.shared.CanvasDisplayText
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.window.layout.FoldingFeature
import app.bridge.WechatDisclosure
import app.host.LocalCanvasHost
import app.layout.resolveAdaptiveLayout
import app.obnerex.CanvasLinksSheet
import app.jalvenor.ui.TripLinksSheet
import androidx.compose.ui.platform.LocalContext
import app.poster.PosterDialog
import app.shell.LocalShellBridge
import app.ui.zalvera.ConsentPromptDialog
import app.ui.zalvera.DayPickerDialog
import app.ui.zalvera.ReminderSheet
import app.map.MapNavigationDialog
import com.ixtanor.core.shared.NavPoint
import kotlinx.coroutines.launch
import android.content.Context
import androidx.lifecycle.viewModelScope
import app.bridge.ConsentManager
import app.bridge.InstallState
import app.host.CanvasHost
import com.ixtanor.core.shared.MemberRole
import kotlinx.coroutines.CoroutineStart

/**
 * The default view model comes from the owner-scoped store under its key, so a new owner id or
 * canvas id gives a fresh instance, while the same pair reuses the stored one. A null onOpenRef
 * means refs are never followed: openRef returns at once, and closeCanvas always ends in onBack.
 */
@Composable
fun CanvasScreen(
    canvasId: String,
    onBack: () -> Unit,
    pageGeneration: Long,
    transition: PreviewState?,
    // Each view model is keyed by the owner's current id (or "standalone") plus the canvas id.
    viewModel: CanvasDetailViewModel?,
    ledgerViewModel: LedgerViewModel?,
    collabViewModel: CollabViewModel?,
    reminderViewModel: ReminderViewModel?,
    onOpenRef: ((LinkedCanvasNavigation) -> Unit)?,
    entryArgs: JalvenorLinkedTripFocus?,
    onDismiss: () -> Unit,
    onExpand: (String) -> Unit,
    onOpenOriginal: ((String) -> Unit)? = null,
) {
    // A null view model means the default one, kept in the owner-scoped store under this key.
    val viewModel = viewModel ?: hiltViewModel<CanvasDetailViewModel>(
        viewModelStoreOwner = canvasStoreOwner(),
        key = "${LocalScreenModel.current?.getUserName() ?: "standalone"}-canvas-$canvasId",
    )
    // The other three come from the same owner-scoped store under their own keys.
    val ledgerViewModel = ledgerViewModel ?: hiltViewModel<LedgerViewModel>(
        viewModelStoreOwner = canvasStoreOwner(),
        key = "${LocalScreenModel.current?.getUserName() ?: "standalone"}-ledger-$canvasId",
    )
    val collabViewModel = collabViewModel ?: hiltViewModel<CollabViewModel>(
        viewModelStoreOwner = canvasStoreOwner(),
        key = "${LocalScreenModel.current?.getUserName() ?: "standalone"}-collab-$canvasId",
    )
    val reminderViewModel = reminderViewModel ?: hiltViewModel<ReminderViewModel>(
        viewModelStoreOwner = canvasStoreOwner(),
        key = "${LocalScreenModel.current?.getUserName() ?: "standalone"}-resv-$canvasId",
    )

    // These dialog flags use plain remember, so they survive a new page generation. showLinks,
    // pendingRef and focusPaneVisible below are keyed and reset instead.
    val showDayPicker = remember { mutableStateOf(false) }
    val showReminders = remember { mutableStateOf(false) }
    val layoutMenuExpanded = remember { mutableStateOf(false) }
    // Reset whenever the canvas or the page generation changes.
    val showLinks = remember(pageGeneration, canvasId) { mutableStateOf(false) }
    val showPoster = remember { mutableStateOf(false) }
    val navRequest = remember { mutableStateOf<Pair<NavPoint?, NavPoint>?>(null) }
    val shareContext = LocalContext.current
    // Holds the ledger ref to open once closing finishes. It is keyed on canvas and generation, so
    // a stale ref from an earlier page is dropped.
    val pendingRef = remember(canvasId, pageGeneration) { mutableStateOf<LinkedCanvasNavigation?>(null) }

    // Display features, the split preference and the screen size in dp feed the adaptive layout
    // decision below. The hinge bounds are converted using the current density.
    val displayFeatures = rememberFoldingFeatures()
    val owner = LocalScreenModel.current
    // The shell's page tracker.
    val dalvoRix = owner?.sessionState
    if (dalvoRix != null) {
        // Reports to the tracker again each time detailRevision changes, and when the tracker instance
        // itself is replaced.
        LaunchedEffect(dalvoRix, viewModel.detailRevision) {
            dalvoRix.onDetailLoaded(viewModel.detailRevision)
        }
        // syncing.value is part of the key, so a change in the sync flag alone reruns this and reports
        // the canvas and flag again.
        LaunchedEffect(dalvoRix, viewModel.currentCanvas(), viewModel.syncingState.value) {
            dalvoRix.onCanvasState(viewModel.currentCanvas(), viewModel.syncingState.value)
        }
    }
    val prefersSplit = isTablet()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current.density
    // Any matching folding feature disables the split layout.
    val isSplit = !displayFeatures.any { it.state == FoldingFeature.State.HALF_OPENED } &&
        resolveAdaptiveLayout(
            configuration.screenWidthDp,
            configuration.screenHeightDp,
            toFoldBounds(displayFeatures, Rect.Zero, density),
            false,
            prefersSplit,
            preferredMode = ScreenLayout.SPLIT,
        ).isSplit

    // Controls the separate focus pane used when the layout is not split. The effect below sets
    // it.
    val focusPaneVisible = remember(canvasId, pageGeneration) { mutableStateOf(false) }
    val immersive = remember { mutableStateOf(false) }
    // The key is the boolean, not the item itself, so moving focus between items does not rerun
    // this. Example: not split with a focused item gives true; switching to split gives false
    // while the item stays focused.
    LaunchedEffect(isSplit, viewModel.detailFocus != null) {
        focusPaneVisible.value = !isSplit && viewModel.detailFocus != null
    }

    // Empty until the canvas loads. It is also the fallback when the localized text has no title.
    val title = viewModel.currentCanvas()?.title ?: ""
    val displayTextJson = viewModel.localizedDisplayJson()
    val languageTag = languageLocal.current.toLocale().language
    // Parsed only when the JSON or the app language changes, not on every recomposition.
    val displayText = remember(displayTextJson, languageTag) {
        CanvasDisplayText.read(displayTextJson, languageTag)
    }
    val displayTitle = displayText.title ?: title

    val target = viewModel.currentMapTarget()
    // The day whose index equals target.dayIndex. It is null when there is no target or no day has
    // that index.
    val day = viewModel.currentCanvas()?.days?.firstOrNull { target != null && it.index == target.dayIndex }
    // Tells whether the target exists in the loaded data. A null target gives false. The road-book
    // kinds only need a loaded canvas. Example: a POINT target with key "k" resolves only if its day
    // is found and findStop("k") is non-null.
    val targetResolved = if (target == null) {
        false
    } else {
        when (target.kind) {
            ItemScope.JALVENOR_ALL, ItemScope.JALVENOR_DAY -> viewModel.currentCanvas() != null
            ItemScope.SEGMENT -> day?.segments?.any { it.segmentKey == target.segmentKey } == true
            ItemScope.DAY -> day != null
            ItemScope.POINT -> day?.findStop(target.segmentKey ?: "") != null
        }
    }
    // Built once here. Its navigate callback fills navRequest, which shows the chooser dialog near
    // the end of this function.
    val targetPanel: @Composable (Boolean) -> Unit = { beside ->
        CanvasTargetPanel(
            target = target,
            day = day,
            onNavigate = { from, to -> navRequest.value = from to to },
            viewModel = viewModel,
            beside = beside,
        )
    }

    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // The host is attached when this screen enters composition and detached when it leaves, in the
    // DisposableEffect below.
    val host = LocalCanvasHost.current
    val consentManager = LocalShellBridge.current
    val context = LocalContext.current

    // The prompt and its canvas id are always set together and cleared together.
    val consentPrompt = remember { mutableStateOf<WechatDisclosure?>(null) }
    val consentTarget = remember { mutableStateOf<String?>(null) }
    // The prompt is read again from the view model whenever the role or revision changes.
    // Dismissing it only clears the local state.
    LaunchedEffect(viewModel.currentCanvas()?.role, viewModel.currentCanvas()?.editableUpdatedAt) {
        consentPrompt.value = viewModel.pendingConsentPrompt()
        consentTarget.value = viewModel.currentCanvas()?.canvasId
    }
    val prompt = consentPrompt.value
    if (prompt != null) {
        // The first callback dismisses the dialog. The second passes the prompt to the consent
        // manager (skipped when the manager is null) and then clears both values.
        ConsentPromptDialog(
            prompt,
            {
                consentPrompt.value = null
                consentTarget.value = null
            },
            {
                consentManager?.recordConsent(prompt.generation, prompt.userId, prompt.version)
                consentPrompt.value = null
                consentTarget.value = null
            },
        )
    }

    // The title can be edited only when the view model allows edits and the canvas is not in
    // jalvenor mode.
    val titleEditable = viewModel.canEditCanvas() && !viewModel.isJalvenorCanvas()
    // The draft starts from the current title. The title effect further down keeps it in step,
    // except while editing.
    val titleDraft = remember { mutableStateOf(title) }
    val editingTitle = remember { mutableStateOf(false) }

    // open runs before the three bind calls. A new page generation or new entryArgs reopens the
    // canvas and binds all three again.
    LaunchedEffect(canvasId, viewModel, pageGeneration, entryArgs) {
        viewModel.open(canvasId, pageGeneration, entryArgs, onDismiss)
        ledgerViewModel.bind(canvasId)
        collabViewModel.bind(canvasId)
        reminderViewModel.bind(canvasId)
    }
    // Kept as a separate effect, so a language change updates the view model without reopening the
    // canvas.
    LaunchedEffect(canvasId, viewModel, languageTag) {
        viewModel.updateLocale(languageTag)
    }
    // Non-null only for a jalvenor that is not public and has an editable copy; a new revision
    // loads the road translations again.
    val editableUpdatedAt = viewModel.currentCanvas()
        ?.takeIf { it.isJalvenor() && !it.isPublic && it.hasEditable }
        ?.editableUpdatedAt
    LaunchedEffect(canvasId, viewModel, languageTag, editableUpdatedAt) {
        viewModel.loadRoadTranslations(languageTag)
    }
    // Keyed on Unit, so attach and detach each run once for the whole time this screen is on
    // display.
    DisposableEffect(Unit) {
        host.attach()
        onDispose { host.detach() }
    }
    // Tells the host the selected day whenever the canvas's selected day index changes.
    LaunchedEffect(viewModel.currentCanvas()?.selectedDayIndex) {
        host.onDayChanged(viewModel.currentDayIndex())
    }
    LaunchedEffect(viewModel.currentCanvas()) {
        ledgerViewModel.onCanvasChanged(viewModel.currentCanvas())
    }
    LaunchedEffect(viewModel.currentDayIndex()) {
        ledgerViewModel.onDayChanged(viewModel.currentDayIndex())
    }
    // Collaboration data is refreshed when the revision, archive state or page generation changes.
    LaunchedEffect(viewModel.detailRevision, viewModel.isPublicCanvas(), pageGeneration) {
        collabViewModel.refresh(viewModel.currentCanvas()?.canvasId)
    }
    // A new title from the canvas replaces the draft only while the user is not editing, so typed
    // text is not overwritten.
    LaunchedEffect(title) {
        if (!editingTitle.value) titleDraft.value = title
    }

    val titleBar: @Composable () -> Unit = {
        CanvasTitle(
            editable = titleEditable,
            title = title,
            displayTitle = displayTitle,
            editing = editingTitle,
            draft = titleDraft,
            viewModel = viewModel,
        )
    }
    // Leaving sends the drafts still held first; closeCanvas runs once none is left failed or in
    // conflict, else the conflict dialog below asks.
    val leave: () -> Unit = {
        scope.launch {
            FlushFailedDrafts(viewModel) {
                closeCanvas(pendingRef, viewModel, collabViewModel, ledgerViewModel, reminderViewModel, onBack, onOpenRef)
            }.run()
        }
    }

    // System back clears focus, then takes the same close path as the top bar's back button.
    BackHandler {
        focusManager.clearFocus()
        leave()
    }

    // Immersive mode drops all insets so content fills the window. Otherwise content is inset by
    // the system bars.
    val contentInsets = if (immersive.value) {
        WindowInsets(0, 0, 0, 0)
    } else {
        WindowInsets.systemBars
    }

    // Saved edits are confirmed in the screen's snackbar.
    val snackbar = remember { SnackbarHostState() }
    val savedText = stringResource(R.string.trip_saved)
    val feedback = remember(snackbar, savedText) { UiFeedback(snackbar, savedText) }
    // A refused or failed reminder sync says why in the snackbar.
    val reminderError = viewModel.reminderError.value
    LaunchedEffect(reminderError) {
        if (reminderError != null) snackbar.showSnackbar(reminderError)
    }

    // The top bar and the body get the same state holders and helper actions, so either one can
    // open dialogs, change the layout or close the canvas.
    val tripPane: @Composable () -> Unit = {
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            CanvasTopBar(
                viewModel = viewModel,
                titleBar = titleBar,
                isSplit = isSplit,
                layoutMenuExpanded = layoutMenuExpanded,
                onBack = leave,
                onLayoutModeSelected = { mode ->
                    applyLayoutMode(viewModel, owner, onExpand, canvasId, layoutMenuExpanded, mode)
                },
                onShowLinks = { showLinks.value = true },
                onShowReminders = { showReminders.value = true },
                onSyncReminders = { calendarId ->
                    // Without the SDK terms accepted for the account, the screen asks for them first.
                    if (consentManager?.isNotConsented() == true) {
                        consentPrompt.value = consentManager.disclosure()
                        consentTarget.value = canvasId
                    }
                    startReminderSync(consentManager, viewModel, context, host, pageGeneration, canvasId, calendarId)
                },
                // A trip made from an article opens that article (the canvas/{canvasId}/original route).
                actions = {
                    if (onOpenOriginal != null && viewModel.currentCanvas()?.articleSource != null) {
                        TextButton({ onOpenOriginal(canvasId) }, Modifier.testTag("canvas.original.article")) {
                            Text(stringResource(R.string.source_article_hint))
                        }
                    }
                    // The trip's share link goes to the share sheet; the poster dialog builds the poster with it.
                    TextButton({ viewModel.shareLink(dalvoRix, CanvasItemSaver(shareContext)) }, Modifier.testTag("canvas.share")) {
                        Text(stringResource(R.string.trip_share_link))
                    }
                    TextButton({ viewModel.buildPoster(); showPoster.value = true }, Modifier.testTag("canvas.poster")) {
                        Text(stringResource(R.string.trip_poster_title))
                    }
                },
            )
        },
        contentWindowInsets = contentInsets,
    ) { padding ->
        CompositionLocalProvider(LocalUiFeedback provides feedback) {
            CanvasBody(
                padding = padding,
                viewModel = viewModel,
                displayText = displayText,
                transition = transition,
                onShowDayPicker = { showDayPicker.value = true },
                ledgerViewModel = ledgerViewModel,
                collabViewModel = collabViewModel,
                onBack = leave,
                onOpenRef = { ref ->
                    openRef(
                        onOpenRef, viewModel, focusManager, pendingRef, showLinks,
                        ledgerViewModel, collabViewModel, reminderViewModel, onBack, ref,
                    )
                },
            )
        }
    }

    }

    // A resolved target's map: beside the trip where the window is wide or unfolded (the map pane),
    // else over it.
    FoldAwareLayout(targetResolved, displayFeatures, Modifier.fillMaxSize(), prefersSplit, canvasId, firstPane = tripPane) { beside, _, _ ->
        targetPanel(beside)
    }

    // The chooser stays visible while a from/to pair is stored. Dismissing it clears the pair.
    val request = navRequest.value
    if (request != null) {
        val from = request.first
        val to = request.second
        MapNavigationDialog(viewModel.client, from, to, onDismiss = { navRequest.value = null })
    }

    // The dialog's title, message and action text depend on jalvenor mode. Dismissing it hides the
    // dialog and clears the poster state held in the view model.
    if (showPoster.value) {
        PosterDialog(
            poster = viewModel.poster.value,
            loading = viewModel.posterLoading.value,
            error = viewModel.posterError.value,
            onDismiss = {
                showPoster.value = false
                viewModel.clearPoster()
            },
            title = if (viewModel.isJalvenorMode) stringResource(2131624558) else stringResource(2131624792),
            message = if (viewModel.isJalvenorMode) stringResource(2131624539) else stringResource(2131624739),
            actionLabel = if (viewModel.isJalvenorMode) stringResource(2131624556) else stringResource(2131624793),
        )
    }

    // Visible while conflicts are non-null. Dismissing drops the pending ref and the conflicts.
    // Discard runs closeCanvas, which still opens any pending ref that is set.
    if (viewModel.draftState.value != null) {
        AlertDialog(
            onDismissRequest = {
                pendingRef.value = null
                viewModel.draftState.value = null
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        closeCanvas(pendingRef, viewModel, collabViewModel, ledgerViewModel, reminderViewModel, onBack, onOpenRef)
                    },
                ) {
                    // Confirming discards and closes.
                    Text(stringResource(R.string.canvas_discard))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        pendingRef.value = null
                        viewModel.draftState.value = null
                    },
                ) {
                    Text(stringResource(R.string.canvas_keep_editing))
                }
            },
            title = { Text(stringResource(R.string.canvas_conflict_title)) },
            text = { Text(stringResource(R.string.canvas_conflict_message)) },
        )
    }

    // Shown only for a loaded canvas that is not a public view. openRef hides the sheet before
    // closing.
    if (showLinks.value && viewModel.currentCanvas() != null && !viewModel.isPublicCanvas()) {
        CanvasLinksSheet(
            viewModel,
            onDismiss = { showLinks.value = false },
            onOpenRef = { ref ->
                openRef(
                    onOpenRef, viewModel, focusManager, pendingRef, showLinks,
                    ledgerViewModel, collabViewModel, reminderViewModel, onBack, ref,
                )
            },
        )
    }

    // A stop's link entry opens its trip links sheet; a linked trip opens in place of the road book.
    val tripLinksStop = viewModel.tripLinksStop.value
    if (tripLinksStop != null && viewModel.currentCanvas() != null && !viewModel.isPublicCanvas()) {
        val opener = LinkedCanvasOpener(
            onOpenRef, viewModel, focusManager, pendingRef, showLinks,
            ledgerViewModel, collabViewModel, reminderViewModel, onBack, 0,
        )
        TripLinksSheet(
            viewModel, tripLinksStop.first, tripLinksStop.second,
            onDismiss = { viewModel.tripLinksStop.value = null },
            onOpen = { ref -> viewModel.tripLinksStop.value = null; opener(ref) },
        )
    }

    // If the canvas has not loaded, the flag stays true, so the picker appears once the canvas
    // arrives.
    if (showDayPicker.value) {
        val canvas = viewModel.currentCanvas()
        if (canvas != null) {
            // Arguments are the days, the current index, the select callback and the dismiss
            // callback.
            DayPickerDialog(
                canvas.days,
                viewModel.currentDayIndex(),
                { index -> viewModel.selectDay(index) },
                { showDayPicker.value = false },
            )
        }
    }

    if (showReminders.value) {
        ReminderSheet(reminderViewModel, { showReminders.value = false })
    }

    // Any notice text from the view model is shown until it is dismissed, either with OK or by
    // tapping outside.
    val notice = viewModel.noticeState.value
    if (notice != null) {
        AlertDialog(
            onDismissRequest = { viewModel.noticeState.value = null },
            confirmButton = {
                TextButton(onClick = { viewModel.noticeState.value = null }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            title = { Text(stringResource(R.string.canvas_notice_title)) },
            text = { Text(notice) },
        )
    }
}

/**
 * Ends the canvas session. It runs from back, from the top bar, from conflict discard and from
 * openRef after a save.
 */
fun closeCanvas(
    pendingRef: MutableState<LinkedCanvasNavigation?>,
    viewModel: CanvasDetailViewModel,
    collabViewModel: CollabViewModel,
    ledgerViewModel: LedgerViewModel,
    reminderViewModel: ReminderViewModel,
    onBack: () -> Unit,
    onOpenRef: ((LinkedCanvasNavigation) -> Unit)?,
) {
    // The ref is read and cleared first, so each pending ref is used only once.
    val ref = pendingRef.value
    pendingRef.value = null
    viewModel.reset()
    ledgerViewModel.clear()
    // The poll job is detached before it is cancelled. setPolling(false) runs only when a job
    // existed.
    collabViewModel.active = false
    val pollJob = collabViewModel.pollJob
    collabViewModel.pollJob = null
    if (pollJob != null) {
        collabViewModel.setPolling(false)
        pollJob.cancel()
    }
    reminderViewModel.armed = false
    // Exactly one of onOpenRef and onBack is called: the pending ref takes priority when there is
    // a callback for it.
    if (ref != null && onOpenRef != null) {
        onOpenRef(ref)
        return
    }
    onBack()
}

/**
 * Several checks must all pass, in order: a consent manager exists, no sync is running, the view
 * model still shows canvasId, the role is OWNER, and verifyAccount does not throw. If any check
 * fails the function returns without doing anything. The one exception is a missing install, which
 * sets a reminder error.
 */
fun startReminderSync(
    consentManager: ConsentManager?,
    viewModel: CanvasDetailViewModel,
    context: Context,
    host: CanvasHost,
    pageGeneration: Long,
    canvasId: String,
    calendarId: String,
) {
    if (consentManager != null) {
        val syncing = viewModel.reminderSyncing
        if (!syncing.value && viewModel.canvasId() == canvasId) {
            if (viewModel.currentCanvas()?.role == MemberRole.OWNER) {
                // runCatching turns an exception from verifyAccount into a failed result. A
                // failure ends the function here.
                val result = runCatching { consentManager.verifyAccount(pageGeneration) }
                if (result.isSuccess) {
                    val installState = consentManager.installState()
                    // Any state other than INSTALLED stops the sync. NOT_INSTALLED gets one
                    // message and every other state gets the other.
                    if (installState != InstallState.INSTALLED) {
                        viewModel.setReminderError(
                            context.getString(
                                if (installState == InstallState.NOT_INSTALLED) 2131623989 else 2131623992,
                            ),
                        )
                        return
                    }
                    // The upload is passed to the host as a suspend lambda. The host decides when
                    // to run it.
                    val upload: suspend () -> Unit = {
                        consentManager.syncReminders(pageGeneration, context, viewModel, calendarId)
                    }
                    // Role and archive state are checked again, and the canvas id and title are
                    // captured, so the job uses the values from the moment it was started.
                    val canvas = viewModel.currentCanvas()
                        ?.takeIf { it.role == MemberRole.OWNER && !viewModel.isPublicCanvas() }
                    if (canvas != null && !syncing.value) {
                        val syncCanvasId = viewModel.canvasId()
                        val canvasTitle = canvas.title ?: ""
                        // Started lazily so the job is stored before it can complete.
                        val job = viewModel.viewModelScope.launch(viewModel.workContext, CoroutineStart.LAZY) {
                            // finally clears the syncing flag even when the host call throws or
                            // the job is cancelled.
                            try {
                                host.syncReminders(syncCanvasId, canvasTitle, upload)
                            } finally {
                                viewModel.setReminderSyncing(false)
                            }
                        }
                        // The order matters. The error is cleared and the job stored before
                        // syncing is set true and the job started, so the finally block's false
                        // always comes after the true.
                        viewModel.setReminderError(null)
                        viewModel.reminderJob = job
                        viewModel.setReminderSyncing(true)
                        job.start()
                    }
                }
            }
        }
    }
}

/**
 * Always closes the layout menu. Focus and layout state change only when an item is focused.
 */
fun applyLayoutMode(
    viewModel: CanvasDetailViewModel,
    owner: PlanViewModel?,
    onExpand: (String) -> Unit,
    canvasId: String,
    layoutMenuExpanded: MutableState<Boolean>,
    mode: ScreenLayout,
) {
    layoutMenuExpanded.value = false
    val focus = viewModel.detailFocus
    if (focus != null) {
        val lastFocus = viewModel.lastFocus
        val sameFocus = focus == lastFocus.value
        val layoutMode = viewModel.layoutState
        // True only when the same item stays focused and the mode changes from SPLIT to FULL.
        // Example: focus A, last focus A, SPLIT, choose FULL gives true. Focus B gives false and
        // clears the anchor.
        viewModel.articleReturnsToSplit = sameFocus && mode == ScreenLayout.FULL && layoutMode.value == ScreenLayout.SPLIT
        if (!sameFocus) {
            viewModel.focusAnchor = null
        }
        lastFocus.value = focus
        layoutMode.value = mode
    }
    // Whatever the focus, a standalone screen with no owner that can expand passes its canvas id
    // to onExpand.
    if (owner == null && viewModel.canExpand) {
        onExpand(canvasId)
    }
}

/**
 * Does nothing without a callback. Otherwise it stores the ref, closes the links sheet, ends
 * editing and clears focus. closeCanvas runs only inside saveThen's callback, where it reads the
 * stored ref and opens it.
 */
fun openRef(
    onOpenRef: ((LinkedCanvasNavigation) -> Unit)?,
    viewModel: CanvasDetailViewModel,
    focusManager: FocusManager,
    pendingRef: MutableState<LinkedCanvasNavigation?>,
    showLinks: MutableState<Boolean>,
    ledgerViewModel: LedgerViewModel,
    collabViewModel: CollabViewModel,
    reminderViewModel: ReminderViewModel,
    onBack: () -> Unit,
    ref: LinkedCanvasNavigation,
) {
    if (onOpenRef == null) {
        return
    }
    pendingRef.value = ref
    showLinks.value = false
    viewModel.stopEditing()
    focusManager.clearFocus()
    viewModel.saveThen {
        closeCanvas(pendingRef, viewModel, collabViewModel, ledgerViewModel, reminderViewModel, onBack, onOpenRef)
    }
}

/**
 * The Lock icon marks a message with no retry and the Warning icon one that has a retry. Extra
 * content is drawn below the text and button.
 */
@Composable
fun CanvasErrorMessage(
    title: String,
    message: String,
    onRetry: (() -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = if (onRetry == null) Icons.Filled.Lock else Icons.Filled.Warning,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = title, style = MaterialTheme.typography.titleMedium)
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (onRetry != null) {
            // The test tag lets UI tests find the retry button.
            TextButton(onClick = onRetry, modifier = Modifier.testTag("canvas.retry")) {
                Text(stringResource(R.string.canvas_retry))
            }
        }
        content()
    }
}
