/*
 * Runs a stop's memo sheet. onLoad fills detail, and the body derived from it seeds a
 * TextFieldValue state. A VoiceRecorderController appends transcripts to that state and reports
 * recording errors into errorRes. Saves call viewModel.startStopMutation against baseRevision,
 * with a guard that reads shown. When refreshRequired is set, its effect shows the conflict
 * message, refreshes the canvas and moves baseRevision to the refreshed revision. close resets the
 * recorder before calling onDismiss.
 */
package app.jalvenor

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.content.ContextCompat
import com.ixtanor.core.shared.XpRbStop

/**
 * A road-book stop's memo sheet, opened from the stop's menu or its "show all": the memo as it
 * stands and, for a stop the user may edit, the editor with dictation. [onLoad] fetches the core's
 * current memo when the sheet opens; [detail] is what it gave, shown while the sheet's stop is
 * still the selected one. The memo is saved against
 * the revision the sheet was opened on; a saved memo closes the sheet, a memo changed elsewhere
 * reloads the trip and says so.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StopDetailSheet(
    stop: XpRbStop,
    expanded: Boolean,
    editingEnabled: Boolean,
    detail: String?,
    onLoad: suspend () -> Unit,
    isStillSelected: () -> Boolean,
    dayId: String,
    viewModel: CanvasDetailViewModel,
    onDismiss: () -> Unit,
) {
    // Keyed on occurrenceId, so the load runs again only when the sheet is shown for another stop
    // occurrence, not on every recomposition.
    LaunchedEffect(stop.occurrenceId) { onLoad() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // detail wins only while isStillSelected() holds at composition. Otherwise the stop's own memo
    // is used, or "" when it has none. For example, with detail "A", stop.memo "B" and the stop no
    // longer selected, body is "B".
    val body = detail?.takeIf { isStillSelected() } ?: stop.memo ?: ""
    val editing = remember { mutableStateOf(false) }
    // Keyed on body, so a newly loaded memo replaces whatever was typed and puts the caret at its
    // end.
    val textState = remember(body) { mutableStateOf(TextFieldValue(body, TextRange(body.length))) }
    // The controller is remembered once per viewModel. Reading through this lets its transcript
    // callback write into the textState of the latest body rather than the first one.
    val currentTextState = rememberUpdatedState(textState)
    val saving = remember { mutableStateOf(false) }
    val tooLong = remember { mutableStateOf(false) }
    val menuOpen = remember { mutableStateOf(false) }
    val confirmClear = remember { mutableStateOf(false) }
    val errorRes = remember { mutableStateOf<Int?>(null) }
    val refreshRequired = remember { mutableStateOf(false) }
    // Captured at first composition. Only the refresh effect below moves it, so saves stay against
    // the opened revision until a conflict.
    val baseRevision = remember { mutableStateOf(viewModel.currentCanvas()?.editableUpdatedAt) }
    val shown = remember { mutableStateOf(true) }
    DisposableEffect(Unit) {
        // The save guard reads shown, so once the sheet leaves composition the guard answers
        // false.
        onDispose { shown.value = false }
    }
    // null means no answer yet; the launcher's callback sets true or false.
    val permissionResult = remember { mutableStateOf<Boolean?>(null) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> permissionResult.value = granted }
    // Keyed on viewModel only, so its lambdas keep the context and permissionLauncher of the
    // composition that created it.
    val controller = remember(viewModel) {
        VoiceRecorderController(
            scope,
            viewModel.client,
            {
                // As in the trip creation: without the permission it is asked for and the
                // recording starts once the screen resumes with the answer.
                val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                if (!granted) {
                    // Reset before asking, so only the answer to this request shows up as the
                    // result.
                    permissionResult.value = null
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
                // Tells the controller whether recording may start now; it is false while the
                // request is pending.
                granted
            },
            { VoiceRecorder(context) },
            { text ->
                // The transcript is added after what is typed, with one space between.
                val typed = currentTextState.value.value.text
                // For example, typed "near gate  " and transcript "left side" give "near gate left
                // side"; a blank typed text gives just "left side".
                val joined = if (typed.isBlank()) text else typed.trimEnd() + " " + text
                currentTextState.value.value = TextFieldValue(joined, TextRange(joined.length))
            },
            { error: RecordingError? ->
                errorRes.value = when (error) {
                    RecordingError.PERMISSION_DENIED -> R.string.voice_error_permission_denied
                    RecordingError.EMPTY_TRANSCRIPT -> R.string.voice_error_empty_transcript
                    RecordingError.RECORDING_FAILED -> R.string.voice_error_recording_failed
                    RecordingError.TRANSCRIPTION_FAILED -> R.string.voice_error_transcription_failed
                    // A null error clears the shown message.
                    null -> null
                }
            }
        )
    }
    DisposableEffect(controller, lifecycle, effect = LifecycleEffect(lifecycle, controller, permissionResult, 1))
    val voiceState = controller.state.collectAsState()
    val recordingTimer = remember { mutableIntStateOf(0) }
    LaunchedEffect(voiceState.value) {
        // Keyed on the voice state, so each state change restarts the count from 0 before the
        // timer coroutine runs.
        recordingTimer.intValue = 0
        RecordingTimerCoroutine(voiceState, recordingTimer).invoke()
    }
    // The memo is held at 500 characters, as a trip item's is.
    LaunchedEffect(textState.value.text) {
        // For example, 501 characters set tooLong and submitEditIfChanged then refuses the save;
        // 500 characters are allowed.
        tooLong.value = textState.value.text.length > 500
    }
    LaunchedEffect(refreshRequired.value) {
        if (refreshRequired.value) {
            // Cleared first so a later conflict can set it true again and retrigger this effect.
            refreshRequired.value = false
            errorRes.value = R.string.memo_conflict_message
            // Runs after the refresh, so the next save goes against the refreshed canvas's
            // revision.
            viewModel.refresh { baseRevision.value = viewModel.currentCanvas()?.editableUpdatedAt }
        }
    }
    // baseRevision is read when a save runs, not when the sheet opened, so a revision moved by the
    // refresh is used.
    val save: MemoSaveHandler = { text ->
        viewModel.startStopMutation(dayId, stop, text, baseRevision.value, null) { shown.value }
    }
    // Both the sheet's dismiss and the save path use this, so the recorder is reset before
    // onDismiss either way.
    val close = {
        controller.reset()
        onDismiss()
    }
    // skipPartiallyExpanded opens the sheet fully. MemoEditorSheet returns a lambda that is
    // invoked with this sheet's scope.
    ModalBottomSheet(
        onDismissRequest = close,
        modifier = Modifier.testTag("memo.sheet"),
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        content = { MemoEditorSheet(
            editing,
            textState,
            voiceState.value != RecognitionState.IDLE,
            viewModel.canEditStop(stop),
            stop,
            body,
            saving,
            tooLong,
            menuOpen,
            confirmClear,
            controller,
            close,
            errorRes,
            voiceState,
            recordingTimer,
            scope,
            refreshRequired,
            save,
        )(this) },
    )
    if (confirmClear.value) {
        // The confirm goes through the same checks as a save. Clearing saves an empty text, and
        // when the memo as it stands is already empty, confirming only closes the sheet.
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            confirmButton = {
                MemoConfirmLambda(
                    clearFlagAndInvoke(
                        confirmClear, voiceState.value != RecognitionState.IDLE, viewModel.canEditStop(stop), body, close,
                        scope, saving, tooLong, refreshRequired, errorRes, save,
                    )
                )()
            },
            dismissButton = {
                TextButton({ confirmClear.value = false }, Modifier.testTag("memo.delete.cancel")) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.memo_clear)) },
        )
    }
}
