/*
 * Split out of CanvasScreenKt.kt: the first commit's lines of the canvas screen that the compiled
 * CanvasScreenKt.kt does not carry yet, in their original order. Each part waits for the types of
 * another helper's issue:
 * - the map target panel and the navigation chooser: CanvasTargetPanel, CanvasTargetKind,
 *   NavigationChooserDialog and the view model's target/navigationLauncher are missing (h-map,
 *   issue 10);
 * - the reminder sheet, startReminderSync and the top bar's reminder actions: ReminderSheet,
 *   ConsentManager.verifyAccount/syncReminders, CanvasHost.syncReminders and the view model's
 *   reminderSyncing/setReminderError/reminderJob/workContext are missing (h-ledger, issue 19);
 * - the poster dialog: PosterDialog and the view model's poster state are missing (h-share, issue 13).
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
import app.ui.zalvera.ReminderSheet
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NavPoint
import kotlinx.coroutines.CoroutineStart

    val showReminders = remember { mutableStateOf(false) }
    val showPoster = remember { mutableStateOf(false) }

    val navRequest = remember { mutableStateOf<Pair<NavPoint, NavPoint>?>(null) }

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
    val consentManager = LocalConsentManager.current

                onShowReminders = { showReminders.value = true },
                onShowPoster = { showPoster.value = true },
                onSyncReminders = { calendarId ->
                    startReminderSync(consentManager, viewModel, context, host, pageGeneration, canvasId, calendarId)
            targetResolved = targetResolved,
            target = target,
            targetPanel = targetPanel,
            onNavigate = { from, to -> navRequest.value = from to to },
            onShowReminders = { showReminders.value = true },
            onShowPoster = { showPoster.value = true },

    // The chooser stays visible while a from/to pair is stored. Dismissing it clears the pair.
    val request = navRequest.value
    if (request != null) {
        val from = request.first
        val to = request.second
        NavigationChooserDialog(viewModel.navigationLauncher, from, to, onDismiss = { navRequest.value = null })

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

