/*
 * Split out of CanvasScreenKt.kt: the first commit's lines of the canvas screen that the compiled
 * CanvasScreenKt.kt does not carry yet, in their original order. Each part waits for what it names:
 * - ledger, collab and reminder binding (defaults, bind calls, onCanvasChanged/onDayChanged, refresh,
 *   the teardown in closeCanvas): LedgerViewModel, CollabViewModel and ReminderViewModel have none
 *   of bind/clear/onCanvasChanged/onDayChanged/refresh/active/pollJob/setPolling/armed, and
 *   ReminderViewModel is no Hilt view model (CanvasBindingCoroutine names yet another member set);
 * - the tracker effects: PageTracker has no onDetailLoaded/onCanvasState, and the caller hands the
 *   trips list's intro transition (PreviewState) in this place;
 * - the adaptive split: rememberDisplayFeatures, rememberPrefersSplit, resolveAdaptiveLayout are
 *   missing (FoldingUtils, hingeBounds stay pending);
 * - the map target panel: CanvasTargetPanel and CanvasTargetKind are missing (JalvenorMapContent
 *   stays pending);
 * - consent prompt, CanvasHost, links sheet, day picker, reminder sheet, poster dialog, navigation
 *   chooser, startReminderSync and openRef: the composables, CanvasHost/LocalConsentManager and the
 *   ConsentManager/view model members they call are missing;
 * - the top bar's and body's arguments for those parts.
 * Lines the compiled file carries renamed to the view model's members (canvas -> currentCanvas(),
 * focusedItem -> detailFocus, layoutMode -> layoutState, LedgerRef -> LinkedCanvasNavigation, ...)
 * are kept here in their first-commit form.
 */
package app.jalvenor

 * Renders the detail page for one canvas and wires the actions its top bar, body, dialogs and
 * sheets share. CanvasScreen binds four view models to the canvas id, works out the split layout
 * and whether the requested target exists, and keeps local flags that open dialogs and sheets. The
 * top-level helpers hold the shared actions. closeCanvas tears down per-canvas session state, then
 * opens a pending ledger ref or goes back. openRef stores the ref and waits for the view model to
 * save before closing. applyLayoutMode updates focus and layout state, and startReminderSync
 * checks its guards before launching the reminder upload job. CanvasErrorMessage is a separate
 * centred error panel with an optional retry button.

import android.content.Context

import androidx.compose.runtime.DisposableEffect

import androidx.compose.runtime.rememberCoroutineScope

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity

import androidx.lifecycle.viewModelScope
import app.bridge.ConsentManager
import app.bridge.InstallState
import app.bridge.LocalConsentManager
import app.canvas.findStop

import app.host.CanvasHost
import app.host.LocalCanvasHost
import app.layout.resolveAdaptiveLayout
import app.map.NavigationChooserDialog
import app.poster.PosterDialog

import app.obnerex.CanvasLinksSheet
import app.trip.ui2.LocalAppLocale
import app.trip.ui2.LocalOwnerContext
import app.trip.ui2.OwnerContext
import app.trip.ui2.rememberOwnerViewModelStoreOwner
import app.ui.zalvera.ConsentPromptDialog
import app.ui.zalvera.DayPickerDialog
import app.ui.zalvera.ReminderSheet

import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NavPoint
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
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
    }
    // syncing.value is part of the key, so a change in the sync flag alone reruns this and reports
    // the canvas and flag again.
    LaunchedEffect(dalvoRix, viewModel.canvas, viewModel.syncing.value) {
        dalvoRix.onCanvasState(viewModel.canvas, viewModel.syncing.value)
    }

    // These dialog flags use plain remember, so they survive a new page generation. showLinks,
    // pendingRef and focusPaneVisible below are keyed and reset instead.
    val showDayPicker = remember { mutableStateOf(false) }
    val showReminders = remember { mutableStateOf(false) }
    val showPoster = remember { mutableStateOf(false) }
    val layoutMenuExpanded = remember { mutableStateOf(false) }
    // Reset whenever the canvas or the page generation changes.
    val showLinks = remember(pageGeneration, canvasId) { mutableStateOf(false) }

    val pendingRef = remember(canvasId, pageGeneration) { mutableStateOf<LedgerRef?>(null) }

    // Display features, the split preference and the screen size in dp feed the adaptive layout
    // decision below. The hinge bounds are converted using the current density.
    val displayFeatures = rememberDisplayFeatures()
    val owner = LocalOwnerContext.current
    val prefersSplit = rememberPrefersSplit()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current.density
    // Any matching folding feature disables the split layout.
    val isSplit = !displayFeatures.any { it.c == L1.b_2.i } &&
        resolveAdaptiveLayout(
            configuration.screenWidthDp,
            configuration.screenHeightDp,
            hingeBounds(displayFeatures, Rect.Zero, density),
            false,
            prefersSplit,
            preferredMode = LayoutMode.SPLIT,
        ).isSplit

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
    } else {
        when (target.kind) {
            CanvasTargetKind.OVERVIEW, CanvasTargetKind.ROUTE -> viewModel.canvas != null
            CanvasTargetKind.SEGMENT -> day?.segments?.any { it.segmentKey == target.key } == true
            CanvasTargetKind.DAY -> day != null
            CanvasTargetKind.STOP -> day?.findStop(target.key) != null
        }
    }
    // Built once here and handed to the body. Its navigate callback fills navRequest, which shows
    // the chooser dialog near the end of this function.
    val targetPanel: @Composable () -> Unit = {
        CanvasTargetPanel(
            target = target,
            viewModel = viewModel,
            day = day,
            displayText = displayText,
            displayTitle = displayTitle,
            onNavigate = { from, to -> navRequest.value = from to to },
        )
    }


    val context = LocalContext.current
    rememberCoroutineScope()
    // The host is attached when this screen enters composition and detached when it leaves, in the
    // DisposableEffect below.
    val host = LocalCanvasHost.current
    val consentManager = LocalConsentManager.current

    // The prompt and its canvas id are always set together and cleared together.
    val consentPrompt = remember { mutableStateOf<app.bridge.ConsentPrompt?>(null) }
    val consentTarget = remember { mutableStateOf<String?>(null) }
    // The prompt is read again from the view model whenever the role or revision changes.
    // Dismissing it only clears the local state.
    LaunchedEffect(viewModel.canvas?.role, viewModel.detailRevision) {
        consentPrompt.value = viewModel.pendingConsentPrompt()
        consentTarget.value = viewModel.currentCanvasId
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
                consentManager?.accept(prompt)
                consentPrompt.value = null
                consentTarget.value = null
            },
        )
    }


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
    }
    // Keyed on Unit, so attach and detach each run once for the whole time this screen is on
    // display.
    DisposableEffect(Unit) {
        host.attach()
        onDispose { host.detach() }
    }
    // Tells the host the selected day whenever the canvas's selected day index changes.
    LaunchedEffect(viewModel.canvas?.selectedDayIndex) {
        host.onDayChanged(viewModel.selectedDayIndex)

    LaunchedEffect(viewModel.canvas) {
        ledgerViewModel.onCanvasChanged(viewModel.canvas)
    }
    LaunchedEffect(viewModel.selectedDayIndex) {
        ledgerViewModel.onDayChanged(viewModel.selectedDayIndex)
    }
    // Collaboration data is refreshed when the revision, archive state or page generation changes.
    LaunchedEffect(viewModel.detailRevision, viewModel.isArchived, pageGeneration) {
        collabViewModel.refresh(viewModel.currentCanvasId)
    }


                viewModel = viewModel,

                isSplit = isSplit,
                immersive = immersive,
                focusPaneVisible = focusPaneVisible,
                layoutMenuExpanded = layoutMenuExpanded,
                consentPrompt = consentPrompt,

                },
                onLayoutModeSelected = { mode ->
                    applyLayoutMode(viewModel, owner, onExpand, canvasId, layoutMenuExpanded, mode)
                },
                onShowLinks = { showLinks.value = true },
                onShowReminders = { showReminders.value = true },
                onShowPoster = { showPoster.value = true },
                onSyncReminders = { calendarId ->
                    startReminderSync(consentManager, viewModel, context, host, pageGeneration, canvasId, calendarId)
                },
                onOpenRef = { ref ->
                    openRef(
                        onOpenRef, viewModel, focusManager, pendingRef, showLinks,
                        ledgerViewModel, collabViewModel, reminderViewModel, onBack, ref,
                    )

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
            },
            onShowDayPicker = { showDayPicker.value = true },
            onShowLinks = { showLinks.value = true },
            onShowReminders = { showReminders.value = true },
            onShowPoster = { showPoster.value = true },
            onOpenRef = { ref ->
                openRef(
                    onOpenRef, viewModel, focusManager, pendingRef, showLinks,
                    ledgerViewModel, collabViewModel, reminderViewModel, onBack, ref,
                )
            },
            onClose = {
                closeCanvas(pendingRef, viewModel, collabViewModel, ledgerViewModel, reminderViewModel, onBack, onOpenRef)
            },

    }

    // The chooser stays visible while a from/to pair is stored. Dismissing it clears the pair.
    val request = navRequest.value
    if (request != null) {
        val from = request.first
        val to = request.second
        NavigationChooserDialog(viewModel.navigationLauncher, from, to, onDismiss = { navRequest.value = null })

    if (viewModel.conflicts.value != null) {

                viewModel.dismissConflicts()

    // Shown only for a loaded canvas that is not archived. openRef hides the sheet before closing.
    if (showLinks.value && viewModel.canvas != null && !viewModel.isArchived) {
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

    // If the canvas has not loaded, the flag stays true, so the picker appears once the canvas
    // arrives.
    if (showDayPicker.value) {
        val canvas = viewModel.canvas
        if (canvas != null) {
            // Arguments are the days, the current index, the select callback and the dismiss
            // callback.
            DayPickerDialog(
                canvas.days,
                viewModel.selectedDayIndex,
                { index -> viewModel.selectDay(index) },
                { showDayPicker.value = false },
            )
        }
    }

    if (showReminders.value) {
        ReminderSheet(reminderViewModel, { showReminders.value = false })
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


    val notice = viewModel.notice.value

            onDismissRequest = { viewModel.dismissNotice() },

                TextButton(onClick = { viewModel.dismissNotice() }) {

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
                        return
                    }
                    // The upload is passed to the host as a suspend lambda. The host decides when
                    // to run it.
                    val upload: suspend () -> Unit = {
                        consentManager.syncReminders(pageGeneration, context, viewModel, calendarId)
                    }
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

    owner: OwnerContext?,

    mode: LayoutMode,

    val focus = viewModel.focusedItem

        val layoutMode = viewModel.layoutMode

        viewModel.restoreSplit = sameFocus && mode == LayoutMode.FULL && layoutMode.value == LayoutMode.SPLIT

    }
}

/**
 * Does nothing without a callback. Otherwise it stores the ref, closes the links sheet, ends
 * editing and clears focus. closeCanvas runs only inside saveThen's callback, where it reads the
 * stored ref and opens it.
 */
fun openRef(
    onOpenRef: ((LedgerRef) -> Unit)?,
    viewModel: CanvasDetailViewModel,
    focusManager: FocusManager,
    pendingRef: MutableState<LedgerRef?>,
    showLinks: MutableState<Boolean>,
    ledgerViewModel: LedgerViewModel,
    collabViewModel: CollabViewModel,
    reminderViewModel: ReminderViewModel,
    onBack: () -> Unit,
    ref: LedgerRef,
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
