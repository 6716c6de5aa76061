/*
 * Split out of CanvasScreenKt.kt: the first commit's lines of the canvas screen that the compiled
 * CanvasScreenKt.kt does not carry, in their original order. Each part waits for what it names:
 * - ledger, collab and reminder binding (defaults, bind calls, onCanvasChanged/onDayChanged, refresh,
 *   the teardown in closeCanvas): LedgerViewModel, CollabViewModel and ReminderViewModel have none
 *   of bind/clear/onCanvasChanged/onDayChanged/refresh/active/pollJob/setPolling/armed (issues of
 *   the ledger, collaboration and reminders);
 * - the tracker effects: PageTracker has no onDetailLoaded/onCanvasState, and the caller hands the
 *   trips list's intro transition (PreviewState) in this place (analytics);
 * - the map target panel and the navigation chooser: CanvasTargetPanel, CanvasTargetKind,
 *   NavigationChooserDialog and the view model's target/navigationLauncher are missing (map);
 * - the reminder sheet, startReminderSync and the top bar's reminder actions: ReminderSheet,
 *   ConsentManager.verifyAccount/syncReminders, CanvasHost.syncReminders and the view model's
 *   reminderSyncing/setReminderError/reminderJob/workContext are missing (reminders);
 * - the poster dialog: PosterDialog and the view model's poster state are missing (share).
 * Lines the compiled file carries renamed to the view model's members (canvas -> currentCanvas(),
 * focusedItem -> detailFocus, layoutMode -> layoutState, LedgerRef -> LinkedCanvasNavigation,
 * rememberDisplayFeatures -> rememberFoldingFeatures, ...) are kept here in their first-commit form.
 */
package app.jalvenor

 * save before closing. applyLayoutMode updates focus and layout state, and startReminderSync
 * checks its guards before launching the reminder upload job. CanvasErrorMessage is a separate
 * centred error panel with an optional retry button.

import android.content.Context
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewModelScope
import app.bridge.ConsentManager
import app.bridge.InstallState
import app.bridge.LocalConsentManager
import app.canvas.findStop
import app.host.CanvasHost
import app.map.NavigationChooserDialog
import app.poster.PosterDialog
import app.trip.ui2.LocalAppLocale
import app.trip.ui2.LocalOwnerContext
import app.trip.ui2.OwnerContext
import app.trip.ui2.rememberOwnerViewModelStoreOwner
import app.ui.zalvera.ReminderSheet
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NavPoint
import kotlinx.coroutines.CoroutineStart
import dalvorix.PageTracker

 * The four default view models come from the same owner-scoped store under different keys, so a
 * new owner id or canvas id gives fresh instances, while the same pair reuses the stored ones. A
 * null onOpenRef means refs are never followed: openRef returns at once, and closeCanvas always
 * ends in onBack.
    dalvoRix: PageTracker,
    viewModel: CanvasDetailViewModel = hiltViewModel(
        viewModelStoreOwner = rememberOwnerViewModelStoreOwner(),
        key = "${LocalOwnerContext.current?.currentId() ?: "standalone"}-canvas-$canvasId",
    ),
    ledgerViewModel: LedgerViewModel = hiltViewModel(
        viewModelStoreOwner = rememberOwnerViewModelStoreOwner(),
        key = "${LocalOwnerContext.current?.currentId() ?: "standalone"}-ledger-$canvasId",
    ),
    collabViewModel: CollabViewModel = hiltViewModel(
        viewModelStoreOwner = rememberOwnerViewModelStoreOwner(),
        key = "${LocalOwnerContext.current?.currentId() ?: "standalone"}-collab-$canvasId",
    ),
    reminderViewModel: ReminderViewModel = hiltViewModel(
        viewModelStoreOwner = rememberOwnerViewModelStoreOwner(),
        key = "${LocalOwnerContext.current?.currentId() ?: "standalone"}-resv-$canvasId",
    ),
    onOpenRef: ((LedgerRef) -> Unit)?,
    entryArgs: CanvasEntryArgs,
    // Reports to the tracker again each time detailRevision changes, and when the tracker instance
    // itself is replaced.
    LaunchedEffect(dalvoRix, viewModel.detailRevision) {
        dalvoRix.onDetailLoaded(viewModel.detailRevision)
    // syncing.value is part of the key, so a change in the sync flag alone reruns this and reports
    // the canvas and flag again.
    LaunchedEffect(dalvoRix, viewModel.canvas, viewModel.syncing.value) {
        dalvoRix.onCanvasState(viewModel.canvas, viewModel.syncing.value)

    val showReminders = remember { mutableStateOf(false) }
    val showPoster = remember { mutableStateOf(false) }
    val pendingRef = remember(canvasId, pageGeneration) { mutableStateOf<LedgerRef?>(null) }

    val displayFeatures = rememberDisplayFeatures()
    val owner = LocalOwnerContext.current
    val prefersSplit = rememberPrefersSplit()
    val isSplit = !displayFeatures.any { it.c == L1.b_2.i } &&
            hingeBounds(displayFeatures, Rect.Zero, density),
            preferredMode = LayoutMode.SPLIT,

    val canExpand = viewModel.canExpand
    LaunchedEffect(isSplit, viewModel.focusedItem != null) {
        focusPaneVisible.value = !isSplit && viewModel.focusedItem != null

    val navRequest = remember { mutableStateOf<Pair<NavPoint, NavPoint>?>(null) }
    val title = viewModel.canvas?.title ?: ""
    val displayTextJson = viewModel.displayTextJson
    val languageTag = LocalAppLocale.current.languageTag()

    val target = viewModel.target
    // The day whose index equals target.dayIndex. It is null when there is no target or no day has
    // that index.
    val day = viewModel.canvas?.days?.firstOrNull { target != null && it.index == target.dayIndex }
    // Tells the body whether the target exists in the loaded data. A null target gives false.
    // OVERVIEW and ROUTE only need a loaded canvas. Example: a STOP target with key "k" resolves
    // only if its day is found and findStop("k") is non-null.
    val targetResolved = if (target == null) {
        false
        when (target.kind) {
            CanvasTargetKind.OVERVIEW, CanvasTargetKind.ROUTE -> viewModel.canvas != null
            CanvasTargetKind.SEGMENT -> day?.segments?.any { it.segmentKey == target.key } == true
            CanvasTargetKind.DAY -> day != null
            CanvasTargetKind.STOP -> day?.findStop(target.key) != null
    // Built once here and handed to the body. Its navigate callback fills navRequest, which shows
    // the chooser dialog near the end of this function.
    val targetPanel: @Composable () -> Unit = {
        CanvasTargetPanel(
            target = target,
            day = day,
            onNavigate = { from, to -> navRequest.value = from to to },

    val context = LocalContext.current
    rememberCoroutineScope()
    val consentManager = LocalConsentManager.current

    val consentPrompt = remember { mutableStateOf<app.bridge.ConsentPrompt?>(null) }
    LaunchedEffect(viewModel.canvas?.role, viewModel.detailRevision) {
        consentTarget.value = viewModel.currentCanvasId
                consentManager?.accept(prompt)

    val titleEditable = viewModel.isEditable && !viewModel.isJalvenorMode

    // open runs before the three bind calls. A new page generation or new entryArgs reopens the
    // canvas and binds all three again.
        ledgerViewModel.bind(canvasId)
        collabViewModel.bind(canvasId)
        reminderViewModel.bind(canvasId)
        viewModel.setLanguage(languageTag)
    // Non-null only for a jalvenor that is not public and has an editable copy. Otherwise
    // refreshEditable is still called, with null.
    val editableUpdatedAt = viewModel.canvas
        ?.takeIf { it.isJalvenor && !it.isPublic && it.hasEditable }
        viewModel.refreshEditable(editableUpdatedAt, languageTag)
    LaunchedEffect(viewModel.canvas?.selectedDayIndex) {
        host.onDayChanged(viewModel.selectedDayIndex)
    LaunchedEffect(viewModel.canvas) {
        ledgerViewModel.onCanvasChanged(viewModel.canvas)
    LaunchedEffect(viewModel.selectedDayIndex) {
        ledgerViewModel.onDayChanged(viewModel.selectedDayIndex)
    // Collaboration data is refreshed when the revision, archive state or page generation changes.
    LaunchedEffect(viewModel.detailRevision, viewModel.isArchived, pageGeneration) {
        collabViewModel.refresh(viewModel.currentCanvasId)

            displayTitle = displayTitle,

    } else {

                immersive = immersive,
                focusPaneVisible = focusPaneVisible,
                consentPrompt = consentPrompt,
                onBack = {
                onShowReminders = { showReminders.value = true },
                onShowPoster = { showPoster.value = true },
                onSyncReminders = { calendarId ->
                    startReminderSync(consentManager, viewModel, context, host, pageGeneration, canvasId, calendarId)
            viewModel = viewModel,
            dalvoRix = dalvoRix,
            pageGeneration = pageGeneration,
            targetResolved = targetResolved,
            target = target,
            targetPanel = targetPanel,
            displayFeatures = displayFeatures,
            prefersSplit = prefersSplit,
            canExpand = canExpand,
            immersive = immersive,
            focusPaneVisible = focusPaneVisible,
            titleBar = titleBar,
            editingTitle = editingTitle,
            consentPrompt = consentPrompt,
            onNavigate = { from, to -> navRequest.value = from to to },
            onLayoutModeSelected = { mode ->
                applyLayoutMode(viewModel, owner, onExpand, canvasId, layoutMenuExpanded, mode)
            onShowLinks = { showLinks.value = true },
            onShowReminders = { showReminders.value = true },
            onShowPoster = { showPoster.value = true },
            onOpenRef = { ref ->
                openRef(
                    onOpenRef, viewModel, focusManager, pendingRef, showLinks,
                    ledgerViewModel, collabViewModel, reminderViewModel, onBack, ref,
            onClose = {
            },

    // The chooser stays visible while a from/to pair is stored. Dismissing it clears the pair.
    val request = navRequest.value
    if (request != null) {
        val from = request.first
        val to = request.second
        NavigationChooserDialog(viewModel.navigationLauncher, from, to, onDismiss = { navRequest.value = null })

    if (viewModel.conflicts.value != null) {
                viewModel.dismissConflicts()
            },
                        closeCanvas(pendingRef, viewModel, collabViewModel, ledgerViewModel, reminderViewModel, onBack, onOpenRef)
                    },
            },

    // Shown only for a loaded canvas that is not archived. openRef hides the sheet before closing.
    if (showLinks.value && viewModel.canvas != null && !viewModel.isArchived) {
            onOpenRef = { ref ->
                openRef(
                    onOpenRef, viewModel, focusManager, pendingRef, showLinks,
                    ledgerViewModel, collabViewModel, reminderViewModel, onBack, ref,
            },

        val canvas = viewModel.canvas
                viewModel.selectedDayIndex,

    if (showReminders.value) {
        ReminderSheet(reminderViewModel, { showReminders.value = false })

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

    val notice = viewModel.notice.value
            onDismissRequest = { viewModel.dismissNotice() },
                TextButton(onClick = { viewModel.dismissNotice() }) {
            },
        )

 * Several checks must all pass, in order: a consent manager exists, no sync is running, the view
 * model still shows canvasId, the role is OWNER, and verifyAccount does not throw. If any check
 * fails the function returns without doing anything. The one exception is a missing install, which
 * sets a reminder error.
fun startReminderSync(
    consentManager: ConsentManager?,
    context: Context,
    host: CanvasHost,
    pageGeneration: Long,
    calendarId: String,
    if (consentManager != null) {
        val syncing = viewModel.reminderSyncing
        if (!syncing.value && viewModel.currentCanvasId == canvasId) {
            if (viewModel.canvas?.role == MemberRole.OWNER) {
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
                    // The upload is passed to the host as a suspend lambda. The host decides when
                    // to run it.
                    val upload: suspend () -> Unit = {
                        consentManager.syncReminders(pageGeneration, context, viewModel, calendarId)
                    // Role and archive state are checked again, and the canvas id and title are
                    // captured, so the job uses the values from the moment it was started.
                    val canvas = viewModel.canvas
                        ?.takeIf { it.role == MemberRole.OWNER && !viewModel.isArchived }
                    if (canvas != null && !syncing.value) {
                        val syncCanvasId = viewModel.currentCanvasId
                        val canvasTitle = canvas.title ?: ""
                        // Started lazily so the job is stored before it can complete.
                        val job = viewModel.viewModelScope.launch(viewModel.workContext, CoroutineStart.LAZY) {
                            // finally clears the syncing flag even when the host call throws or
                            // the job is cancelled.
                            try {
                                host.syncReminders(syncCanvasId, canvasTitle, upload)
                            } finally {
                                viewModel.setReminderSyncing(false)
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

    pendingRef: MutableState<LedgerRef?>,
    collabViewModel: CollabViewModel,
    ledgerViewModel: LedgerViewModel,
    reminderViewModel: ReminderViewModel,
    onOpenRef: ((LedgerRef) -> Unit)?,
    viewModel.clearSession()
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
    }
}

    owner: OwnerContext?,
    canvasId: String,
    mode: LayoutMode,
    val focus = viewModel.focusedItem
        val layoutMode = viewModel.layoutMode
        viewModel.restoreSplit = sameFocus && mode == LayoutMode.FULL && layoutMode.value == LayoutMode.SPLIT
        }
    }
    }
}

    onOpenRef: ((LedgerRef) -> Unit)?,
    viewModel: CanvasDetailViewModel,
    pendingRef: MutableState<LedgerRef?>,
    ledgerViewModel: LedgerViewModel,
    collabViewModel: CollabViewModel,
    reminderViewModel: ReminderViewModel,
    ref: LedgerRef,
        return
    }
        closeCanvas(pendingRef, viewModel, collabViewModel, ledgerViewModel, reminderViewModel, onBack, onOpenRef)
    }
}

/**
 */
    ) {
        )
        )
            }
        }
    }
}
