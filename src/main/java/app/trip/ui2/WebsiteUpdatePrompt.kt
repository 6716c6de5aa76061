package app.trip.ui2

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import app.R
import app.core.AppComponent
import app.ledger.ui.LedgerUiHelpers
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The website update prompt over the trips shell. The coordinator restores its stored download and
 * watches connectivity, checking the feed whenever the network is usable; what it reaches shows as
 * a dialog (a newer version, a finished download, a failed one), and install requests run while
 * the shell is resumed.
 */
@Composable
fun WebsiteUpdatePrompt() {
    // The app-wide graph, through the activity's Hilt entry point (as ActivityInjector reaches it).
    val activity = LocalView.current.context as ComponentActivity
    val graph = remember(activity) { EntryPointAccessors.fromActivity(activity, AppComponent::class.java).graph() }
    val coordinator = remember(graph) { graph.updates.get() }
    val installer = remember(graph) { graph.installer.get() }
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    val panel = remember { TripPanelState(null) }
    val enabled = remember { mutableStateOf(true) }
    val busy = remember { mutableStateOf(false) }
    val active = remember { mutableStateOf(true) }
    // The result of a manual check, for its toast.
    val feedback = remember { mutableIntStateOf(0) }
    // Back from the unknown-sources settings the shell resumes, and the version that waited is installed.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    DisposableEffect(Unit) { onDispose { active.value = false } }
    LaunchedEffect(coordinator) { restoreSession(enabled, busy, active, scope, panel, context, lifecycle, installer, coordinator, launcher) }
    LaunchedEffect(coordinator) { UpdatePromptCollector(coordinator, feedback, lifecycle, enabled, panel, scope, busy, active, context, launcher, installer).collect() }
    // A manual check's result shows once as a toast.
    LaunchedEffect(feedback.intValue, block = ToastCoroutine(true, context, feedback, null) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(lifecycle) { LifecycleUpdateCollector(true, lifecycle, coordinator, panel, context, enabled, busy, scope, active, launcher, installer).collect() }
    val state = coordinator.state.collectAsState()
    LaunchedEffect(state.value) { DownloadedUpdateChecker(panel, enabled.value, state, panel.pendingState).check() }
    val prompt = panel.currentState.value
    LaunchedEffect(prompt) {
        // A prompt not shown yet opens the dialog once.
        if (prompt != null && !prompt.shown) {
            panel.currentState.value = prompt.copy(shown = true)
            panel.setVisible(true)
        }
    }
    if (prompt == null || !panel.visible.value) return
    val later = stringResource(R.string.website_update_later_hint)
    WebsiteUpdateDialog(
        prompt,
        onConfirm = {
            panel.setVisible(false)
            if (prompt.kind == SuggestionKind.COMPLETION) {
                LedgerUiHelpers.startDownloadIfIdle(panel, scope, lifecycle, enabled, busy, active, coordinator, context, launcher, installer, prompt.version.versionCode, true)
            } else {
                scope.launch { coordinator.scheduleUpdate() }
            }
        },
        onLater = PromptActions(panel, coordinator, context, later),
    )
}

/** On each resume: installs what waited for the unknown-sources settings and shows how the stored download stands. */
@Suppress("UNCHECKED_CAST")
internal suspend fun collectResumedUpdates(
    enabled: MutableState<*>,
    busy: MutableState<*>,
    active: MutableState<*>,
    scope: CoroutineScope,
    panel: TripPanelState,
    context: Context,
    lifecycle: Lifecycle,
    installer: UpdateInstaller,
    coordinator: ExpenseViewModel,
    launcher: ActivityResultLauncher<Intent>,
) {
    LedgerUiHelpers.checkInstallPermission(
        panel, context, lifecycle, enabled as MutableState<Boolean>, busy as MutableState<Boolean>, scope,
        active as MutableState<Boolean>, coordinator, launcher, installer,
    )
    coordinator.verifyUpdate()
}

/** The dialog of one prompt: what was found or reached, the release notes, update now and later. */
@Composable
private fun WebsiteUpdateDialog(prompt: WebsitePrompt, onConfirm: () -> Unit, onLater: () -> Unit) {
    val version = prompt.version
    val message = when (prompt.kind) {
        SuggestionKind.RECOMMENDATION -> stringResource(R.string.website_update_available, version.versionName)
        SuggestionKind.COMPLETION -> stringResource(R.string.website_update_downloaded, version.versionName)
        SuggestionKind.FAILURE -> stringResource(R.string.website_update_failed, version.versionName)
    }
    val notes = version.localizedNotes(LocalConfiguration.current.locales[0].language, stringResource(R.string.website_update_notes))
    AlertDialog(
        onDismissRequest = onLater,
        confirmButton = {
            TextButton(onConfirm, Modifier.testTag("website.update.confirm")) { Text(stringResource(2131624856)) }
        },
        dismissButton = {
            TextButton(onLater, Modifier.testTag("website.update.later")) { Text(stringResource(2131624848)) }
        },
        modifier = Modifier.testTag("website.update.dialog"),
        title = { Text(stringResource(2131624845)) },
        text = { Text(if (notes.isBlank()) message else message + "\n\n" + notes) },
    )
}
