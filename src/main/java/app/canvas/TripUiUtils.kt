/*
 * Composables that drive trip creation from a TripCreateViewModel, either as a voice-and-text
 * screen or as a dialog for one destination. Both entry points start with TripCreationEffects,
 * which ties the view model to the host lifecycle and hands a newly created trip id to the caller.
 * The voice screen owns a VoiceRecorderController whose state flow sets the button labels, the
 * input locks and the recording timer, while its transcripts go to the view model. Whenever
 * viewModel.isLoading is true, the form gives way to TripCreationWaiting, which shows the
 * creation's planningStep as a column of step cards with a cancel button below.
 */
package app.canvas

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import androidx.compose.material3.Surface
import androidx.compose.material3.AlertDialog
import androidx.compose.foundation.layout.Row
import androidx.core.content.ContextCompat
import app.R
import app.jalvenor.AutoStopCoroutine
import app.jalvenor.LifecycleEffect
import app.jalvenor.RecognitionState
import app.jalvenor.RecordingError
import app.jalvenor.RecordingTimerCoroutine
import app.jalvenor.VoiceRecorder
import app.jalvenor.VoiceRecorderController
import com.ixtanor.core.shared.CoreErrorCategory
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

/**
 * The trip-create screen's composables, and the destination dialog TripCreationScreen. (The library
 * helpers R8 merged into this class are in the pending TripUiUtils.kt.)
 */
public abstract class TripUiUtils {

    public companion object {
        /**
         * Registers the view model as an observer of the host lifecycle and reports a created trip
         * to the caller. It draws nothing, so both screens call it first, and its two effects stay
         * active for as long as the calling screen is composed.
         */
        @Composable
        @JvmStatic
        public fun TripCreationEffects(viewModel: TripCreateViewModel, onTripCreated: (String) -> Unit) {
            val lifecycle = LocalLifecycleOwner.current.lifecycle
            // Wrapping the callback lets the effect below call the newest lambda without
            // restarting when only the caller's lambda changes.
            val currentOnTripCreated = rememberUpdatedState(onTripCreated)
            // Keyed on both the view model and the lifecycle: a change to either disposes the old
            // registration first, so the view model is never left observing a lifecycle it no
            // longer belongs to.
            DisposableEffect(viewModel, lifecycle) {
                lifecycle.addObserver(viewModel)
                onDispose { lifecycle.removeObserver(viewModel) }
            }
            // The effect reruns each time createdTripId changes and skips empty ids, so the
            // callback fires once per distinct non-empty id rather than on every recomposition.
            LaunchedEffect(viewModel.createdTripId.value) {
                val tripId = viewModel.createdTripId.value
                if (tripId.isNotEmpty()) {
                    currentOnTripCreated.value(tripId)
                }
            }
        }


        /**
         * The voice-and-text trip form, with a back button in the top bar. The controller is
         * remembered per view model, so recomposition keeps the same recorder; it receives the
         * composition's coroutine scope, viewModel.api, a permission check, a factory for
         * VoiceRecorder, appendTranscript as the sink for transcripts, and a sink that writes
         * recording errors into transcriptError for VoiceTripContent to show.
         */
        @Composable
        @JvmStatic
        public fun VoiceTripCreationScreen(
            viewModel: TripCreateViewModel,
            onBack: () -> Unit,
            onTripCreated: (String) -> Unit
        ) {
            TripCreationEffects(viewModel, onTripCreated)
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            val lifecycle = LocalLifecycleOwner.current.lifecycle
            // Null while no answer to a permission request is known; the launcher's result stores
            // true or false here, and the same state object is handed to LifecycleEffect below.
            val permissionResult = remember { mutableStateOf<Boolean?>(null) }
            val transcriptError = remember { mutableStateOf<RecordingError?>(null) }
            // Registered during composition, as the launcher requires, so the check lambda below
            // can launch it at any later time.
            val permissionLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted -> permissionResult.value = granted }
            val controller = remember(viewModel) {
                VoiceRecorderController(
                    scope,
                    viewModel.api,
                    {
                        // The check answers at once from the current grant. When the permission is
                        // missing it also resets permissionResult to null and starts the system
                        // request, so the controller gets false now and the user's answer arrives
                        // later through permissionResult.
                        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                            PackageManager.PERMISSION_GRANTED
                        if (!granted) {
                            permissionResult.value = null
                            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                        granted
                    },
                    { VoiceRecorder(context) },
                    viewModel::appendTranscript,
                    { error: RecordingError? -> transcriptError.value = error }
                )
            }
            // collectAsState makes each controller state change recompose the screen. Every state
            // but IDLE, including recognising and asking for permission, counts as listening and
            // disables the generate button.
            val recognitionState = controller.state.collectAsState()
            val isListening = recognitionState.value != RecognitionState.IDLE
            val focusManager = LocalFocusManager.current
            val keyboardController = LocalSoftwareKeyboardController.current
            // Runs on first composition and again each time isFullScreen() changes value, clearing
            // focus and hiding the soft keyboard.
            LaunchedEffect(viewModel.isFullScreen()) {
                focusManager.clearFocus()
                keyboardController?.hide()
            }
            // The effect object receives the lifecycle, controller, permissionResult and 1, and is
            // rebuilt, with the previous one disposed, whenever the controller or the lifecycle
            // changes.
            DisposableEffect(controller, lifecycle, effect = LifecycleEffect(lifecycle, controller, permissionResult, 1))
            // The same recognitionState and transcriptError objects go to the content, so the
            // label, the locks and the error text there follow the controller directly.
            Scaffold(
                topBar = { VoiceTripTopBar(controller, viewModel, onBack) }
            ) { padding ->
                VoiceTripContent(viewModel, isListening, recognitionState, controller, transcriptError, padding)
            }
        }

        /**
         * Shows one message for the view model's error and nothing when errorState holds null. The
         * branches are tried in order: a current creation in state 3, then a submitted request
         * that failed with NEEDS_NETWORK, then no creation at all together with a blank message,
         * then a general message. For example, with no creation, wasSubmitted() true and category
         * NEEDS_NETWORK, the second message is picked even when the message text is blank, because
         * that branch is reached before the third.
         */
        @Composable
        @JvmStatic
        public fun TripCreationError(viewModel: TripCreateViewModel) {
            val errorState = viewModel.errorState
            if (errorState.value != null) {
                // currentCreation() may return null; the first branch reads state only when a
                // creation exists.
                val creation = viewModel.currentCreation()
                val messageRes = if (creation != null && creation.state == 3) {
                    2131624682
                } else if (viewModel.wasSubmitted() && errorState.value?.category == CoreErrorCategory.NEEDS_NETWORK) {
                    2131624690
                } else if (viewModel.currentCreation() == null && viewModel.creation == null && viewModel.message.isBlank()) {
                    2131624677
                } else {
                    2131624679
                }
                Text(
                    text = stringResource(messageRes),
                    modifier = Modifier.padding(vertical = 8.dp).testTag("trip.create.error"),
                    color = MaterialTheme.colorScheme.error
                )
            }
        }

        /**
         * The progress view shown while a creation runs. The creation's planningStep, or 0 when
         * there is none, splits the four fixed step labels into done (index below it), current
         * (index equal) and waiting (index above). For example, planningStep 2 marks steps 0 and 1
         * done and step 2 current in primaryContainer, leaving step 3 waiting; a planningStep of 4
         * or more marks all four done and highlights none.
         */
        @Composable
        @JvmStatic
        public fun TripCreationWaiting(viewModel: TripCreateViewModel, modifier: Modifier) {
            val creation = viewModel.currentCreation()
            val currentStep = creation?.planningStep ?: 0
            val steps = listOf(2131624700, 2131624698, 2131624699, 2131624696)
            // The column is capped at 560dp wide and scrolls vertically, so on a short window the
            // step cards stay reachable instead of being clipped.
            Box(modifier.fillMaxSize().testTag("trip.create.waiting"), contentAlignment = Alignment.Center) {
                Column(
                    Modifier
                        .widthIn(max = 560.dp)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp, vertical = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The ring and the icon are stacked in one 76dp box, with the icon at half
                    // that size centred inside the ring.
                    Box(Modifier.size(76.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(
                            modifier = Modifier.fillMaxSize().testTag("trip.create.progress.ring"),
                            strokeWidth = 3.dp,
                            trackColor = MaterialTheme.colorScheme.primaryContainer
                        )
                        Icon(
                            Icons.Filled.AutoAwesome,
                            contentDescription = null,
                            modifier = Modifier.size(38.dp).testTag("trip.create.progress.emblem"),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                    Text(
                        stringResource(2131624688),
                        Modifier.testTag("trip.create.progress"),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall
                    )
                    // Each card's status string is set as its stateDescription, so accessibility
                    // services read the step's state along with its label.
                    steps.forEachIndexed { index, labelRes ->
                        val status = stringResource(
                            if (index < currentStep) 2131624695 else if (index == currentStep) 2131624694 else 2131624697
                        )
                        val stepModifier = Modifier.fillMaxWidth().testTag("trip.create.step.$index")
                        val containerColor = if (index == currentStep) {
                            MaterialTheme.colorScheme.primaryContainer
                        } else {
                            MaterialTheme.colorScheme.surfaceContainerHigh
                        }
                        Card(
                            stepModifier.semantics { stateDescription = status },
                            colors = CardDefaults.cardColors(containerColor = containerColor)
                        ) {
                            // The step content gets the raw index and currentStep as well as the
                            // resolved status, so it can draw its own state mark.
                            TripCreationStep(index, currentStep, labelRes, status)
                        }
                    }
                    Text(
                        stringResource(2131624671),
                        Modifier.testTag("trip.create.background"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }

        /** The top bar: back leaves the form and stops a recording on the way. */
        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        internal fun VoiceTripTopBar(controller: VoiceRecorderController, viewModel: TripCreateViewModel, onBack: () -> Any) {
            // reset() is called before onBack(), so the recorder is reset ahead of whatever
            // navigation onBack triggers.
            TopAppBar(
                title = { Text(stringResource(R.string.trip_create)) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            controller.reset()
                            onBack()
                        },
                        modifier = Modifier.testTag("trip.create.back"),
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        }

        /**
         * The request form: the text, voice input (its label follows the recorder, with the
         * recording's time), the error of the last attempt and the create button. While a creation
         * runs, its progress shows instead, with a way to cancel it.
         */
        @Composable
        internal fun VoiceTripContent(
            viewModel: TripCreateViewModel,
            isListening: Boolean,
            recognitionState: State<RecognitionState>,
            controller: VoiceRecorderController,
            voiceError: MutableState<RecordingError?>,
            padding: PaddingValues,
        ) {
            val creating = viewModel.isLoading
            // Hiding the form stops a recording that is still running.
            LaunchedEffect(!creating, block = AutoStopCoroutine(!creating, controller, null) as suspend CoroutineScope.() -> Unit)
            // While creating, the form is replaced and the function returns here, so the timer
            // below is remembered only in the form branch and starts again from 0 when the form
            // returns.
            if (creating) {
                Column(Modifier.padding(padding)) {
                    TripCreationWaiting(viewModel, Modifier.weight(1f))
                    // Cancel stays disabled once a cancel is running and until a current creation
                    // exists, so a second tap, or a cancel with nothing to cancel, cannot reach
                    // the view model.
                    OutlinedButton(
                        onClick = { viewModel.cancel() },
                        enabled = !viewModel.cancelling && viewModel.currentCreation() != null,
                        modifier = Modifier.fillMaxWidth().padding(20.dp).height(48.dp).testTag("trip.create.cancel"),
                    ) {
                        Text(stringResource(R.string.common_cancel))
                    }
                }
                return
            }
            // Counts whole seconds, which the voice button shows as minutes and seconds while
            // recording.
            val timer = remember { mutableIntStateOf(0) }
            // Keyed on the recognition state: each change cancels the previous timer coroutine,
            // sets the count back to 0 and starts RecordingTimerCoroutine with the state and the
            // counter.
            LaunchedEffect(recognitionState.value) {
                timer.intValue = 0
                RecordingTimerCoroutine(recognitionState, timer).invoke()
            }
            Column(Modifier.padding(padding).padding(20.dp)) {
                // The inner column takes the height left over and scrolls on its own, so the
                // generate button below stays at the bottom of the screen.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    Text(stringResource(2131624689), style = MaterialTheme.typography.titleLarge)
                    Text(
                        stringResource(2131624681),
                        Modifier.padding(vertical = 12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The text field is locked while loading and whenever any creation exists.
                    OutlinedTextField(
                        value = viewModel.message,
                        onValueChange = viewModel::updateMessage,
                        modifier = Modifier.fillMaxWidth().testTag("trip.create.text"),
                        enabled = viewModel.creation == null,
                        placeholder = { Text(stringResource(R.string.trip_create_input_hint)) },
                        minLines = 6,
                    )
                    // Read once so that the enabled check and the label below use the same state
                    // in this composition.
                    val state = recognitionState.value
                    // Voice input has the same locks as the text field, and is also locked while
                    // the recording is recognised or the permission is asked for.
                    val voiceEnabled = viewModel.creation == null &&
                        state != RecognitionState.RECOGNIZING && state != RecognitionState.REQUESTING_PERMISSION
                    // The click clears the last voice error before toggling, so an old error does
                    // not stay under a new attempt.
                    OutlinedButton(
                        onClick = {
                            voiceError.value = null
                            controller.onToggleRecording()
                        },
                        enabled = voiceEnabled,
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp).height(48.dp).testTag("trip.create.voice"),
                    ) {
                        Icon(Icons.Filled.Mic, contentDescription = null)
                        Text(
                            when (state) {
                                // While recording, the label gains the elapsed time: a count of 75
                                // gives " 01:15", as 75 / 60 is 1 and 75 % 60 is 15. Locale.ROOT
                                // keeps the digits in ASCII whatever the device language.
                                RecognitionState.RECORDING -> stringResource(R.string.voice_stop_label) +
                                    " %02d:%02d".format(Locale.ROOT, timer.intValue / 60, timer.intValue % 60)
                                RecognitionState.RECOGNIZING -> stringResource(R.string.common_recognizing)
                                RecognitionState.REQUESTING_PERMISSION -> stringResource(R.string.common_requesting_permission)
                                else -> stringResource(R.string.voice_start_label)
                            },
                            Modifier.padding(start = 8.dp),
                        )
                    }
                    // The when over RecordingError names all four values, so any new value needs
                    // its own string here.
                    val error = voiceError.value
                    if (error != null) {
                        Text(
                            stringResource(
                                when (error) {
                                    RecordingError.PERMISSION_DENIED -> R.string.voice_error_permission_denied
                                    RecordingError.EMPTY_TRANSCRIPT -> R.string.voice_error_empty_transcript
                                    RecordingError.RECORDING_FAILED -> R.string.voice_error_recording_failed
                                    RecordingError.TRANSCRIPTION_FAILED -> R.string.voice_error_transcription_failed
                                },
                            ),
                            Modifier.padding(top = 8.dp).testTag("trip.create.voice.error"),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                    // The creation error is shown below any voice error, with its own choice of
                    // message.
                    TripCreationError(viewModel)
                    // After a failed creation the request can be edited again.
                    if (viewModel.creation != null && viewModel.errorState.value != null) {
                        OutlinedButton(
                            onClick = { viewModel.editAgain() },
                            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("trip.create.edit"),
                        ) {
                            Text(stringResource(R.string.trip_create_edit_again))
                        }
                    }
                }
                // Generate is disabled while listening and once the current creation has finished
                // (state 4).
                val creation = viewModel.creation
                // generate() runs on the message as it stands, with no blank check, whereas the
                // dialog's confirm button fills a blank message with the destination first.
                Button(
                    onClick = { viewModel.generate() },
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(48.dp).testTag("trip.create.generate"),
                    enabled = !isListening && (creation == null || creation.state != 4),
                ) {
                    Text(stringResource(R.string.trip_create))
                }
            }
        }

        /**
         * The trip dialog for one destination, registered with the same effects as the voice
         * screen. When isFullScreen() is true it is a Dialog that ignores the platform's default
         * width and fills the window with TripCreationDialogContent; otherwise it is an
         * AlertDialog with confirm and dismiss buttons and the request field as its body. Both
         * forms call onClose when dismissed by the back button or an outside tap.
         */
        @Composable
        @JvmStatic
        public fun TripCreationScreen(
            destination: String,
            viewModel: TripCreateViewModel,
            onTripCreated: (String) -> Unit,
            onClose: () -> Unit
        ) {
            TripCreationEffects(viewModel, onTripCreated)
            // The title names the destination. A blank name selects the title without a name.
            val name = destination
            val title = if (name.isBlank()) {
                stringResource(2131624701)
            } else {
                // The destination name is passed as the format argument of the named title string.
                stringResource(2131624685, name)
            }
            // The voice screen also keys its focus clearing on isFullScreen(), so both screens
            // react to the same switch.
            if (viewModel.isFullScreen()) {
                Dialog(onDismissRequest = { onClose() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                    TripCreationDialogContent(title, viewModel, onClose)
                }
            } else {
                AlertDialog(
                    onDismissRequest = { onClose() },
                    confirmButton = { TripConfirmButton(viewModel, destination) },
                    dismissButton = { TripDismissButton(viewModel, onClose) },
                    title = { Text(title) },
                    text = { TripCreationDialogBody(viewModel) }
                )
            }
        }


        /** While the creation runs: its progress over the whole window, and a button that closes it. */
        @Composable
        internal fun TripCreationDialogContent(title: String, viewModel: TripCreateViewModel, onClose: () -> Unit) {
            // One ActionButtonContent serves both the close button's label and the padded body, so
            // both read the same view model state.
            val content = ActionButtonContent(viewModel)
            Surface(Modifier.fillMaxSize().testTag("trip.create.dialog")) {
                Scaffold(
                    topBar = { Text(title, Modifier.padding(20.dp), style = MaterialTheme.typography.titleLarge) },
                    bottomBar = {
                        Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.End) {
                            // Closing calls onClose directly and makes no call on the view model.
                            TextButton(onClick = onClose, modifier = Modifier.testTag("trip.create.close")) {
                                with(content) { RowLabel() }
                            }
                        }
                    },
                ) { padding -> content.PaddedContent(padding) }
            }
        }

        /** Plans the trip: the request typed, or else the destination's name. */
        @Composable
        internal fun TripConfirmButton(viewModel: TripCreateViewModel, destination: String) {
            // Enabled only while nothing is being sent and the creation shown has not finished.
            val creation = viewModel.creation
            val enabled = !viewModel.isSaving() && (creation == null || creation.state != 4)
            // A blank message is replaced by the destination name before generate() runs, so a
            // dialog confirmed without typing plans for the destination itself; a message of only
            // spaces counts as blank.
            Button(
                onClick = {
                    if (viewModel.message.isBlank()) viewModel.updateMessage(destination)
                    viewModel.generate()
                },
                modifier = Modifier.height(48.dp).testTag("trip.create.confirm"),
                enabled = enabled,
            ) {
                Text(stringResource(R.string.trip_create))
            }
        }

        /**
         * The dismiss button only calls onClose; its label comes from AltRowLabel of a fresh
         * ActionButtonContent for the view model.
         */
        @Composable
        internal fun TripDismissButton(viewModel: TripCreateViewModel, onClose: () -> Unit) {
            TextButton(onClick = onClose, modifier = Modifier.testTag("trip.create.dismiss")) {
                with(ActionButtonContent(viewModel)) { AltRowLabel() }
            }
        }

        /** The request for the destination (optional) and the error of the last attempt. */
        @Composable
        internal fun TripCreationDialogBody(viewModel: TripCreateViewModel) {
            Column {
                // Locked by the same rule as the voice form's field, creation == null, but without
                // a minimum line count, so it stays compact inside the AlertDialog.
                OutlinedTextField(
                    value = viewModel.message,
                    onValueChange = viewModel::updateMessage,
                    modifier = Modifier.fillMaxWidth().testTag("trip.create.text"),
                    enabled = viewModel.creation == null,
                    placeholder = { Text(stringResource(R.string.trip_create_input_hint)) },
                )
                TripCreationError(viewModel)
            }
        }

        /** One step of the creation's progress: its state mark, label and status. */
        @Composable
        internal fun TripCreationStep(index: Int, currentStep: Int, labelRes: Int, status: String) {
            // CardStepItem builds the step's content from the four values, and the result is
            // invoked with this Column's scope as its receiver.
            Column { CardStepItem(index, currentStep, labelRes, status)(this) }
        }
    }
}
