/*
 * Split out of CanvasScreenKt.kt: the first commit's lines of the canvas screen that the compiled
 * CanvasScreenKt.kt does not carry yet, in their original order. Each part waits for the types of
 * another issue (the map target panel and the navigation chooser now stand in CanvasScreenKt.kt, the
 * panel over the screen rather than in the body):
 * - the reminder sync (startReminderSync and the top bar's onSyncReminders; the sheet, its flag and
 *   the top bar's onShowReminders now stand in CanvasScreenKt.kt): ConsentManager.verifyAccount/
 *   syncReminders, CanvasHost.syncReminders and the view model's reminderSyncing/setReminderError/
 *   reminderJob/workContext are missing (reminders, issue 19); the body's onShowReminders waits with
 *   them;
 * - the two onShowPoster arguments (the poster dialog and its flag now stand in CanvasScreenKt.kt) sit
 *   in the argument lists above that wait for the reminder types.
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
import app.host.CanvasHost
import com.ixtanor.core.shared.MemberRole
import kotlinx.coroutines.CoroutineStart


    val context = LocalContext.current
    val consentManager = LocalConsentManager.current

                onShowPoster = { showPoster.value = true },
                onSyncReminders = { calendarId ->
                    startReminderSync(consentManager, viewModel, context, host, pageGeneration, canvasId, calendarId)
            onShowReminders = { showReminders.value = true },
            onShowPoster = { showPoster.value = true },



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

