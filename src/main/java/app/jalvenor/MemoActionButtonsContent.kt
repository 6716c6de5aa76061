/*
 * Composes a memo editor's action row in a flow row: a voice-start prompt, a cancel prompt and a
 * save button, each at least 48 dp tall. The enabled states read shared MutableState values during
 * composition, so a change to draftForDisable, orderedSignatures or the field's composition
 * recomposes the row. Save hands the field's text and current, with null replaced by an empty
 * string, to submitEditIfChanged along with the states and scope it needs.
 */
package app.jalvenor

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.trip.ui.ActionPrompt
import app.ui3.Button
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalLayoutApi::class)
internal class MemoActionButtonsContent(private val isIncomplete: Boolean, private val isEditing: Boolean, private val draftForDisable: MutableState<Boolean>, private val voiceEditing: VoiceRecorderController, private val redoSaving: MutableState<Int?>, private val orderedMemos: () -> Unit, private val orderedSignatures: MutableState<Boolean>, private val revisionPresentation: MutableState<TextFieldValue>, private val current: String?, private val toEdit: MutableState<Boolean>, private val projection: CoroutineScope, private val localSignatures: MutableState<Boolean>, private val saving: MemoSaveHandler) {
	@Composable
	operator fun invoke(scope: FlowRowScope) {
            // Voice start needs isIncomplete true and both draftForDisable and isEditing false;
            // with isEditing true it stays disabled even for an incomplete memo.
            val saveEnabled = this.isIncomplete && !draftForDisable.value && !isEditing
            ActionPrompt(ResetAndCloseAction(voiceEditing, redoSaving, 0), Modifier.heightIn(min = 48.dp).testTag("memo.voice.start"), saveEnabled, content = MemoButtonLabels.voiceStart)
            // Cancel checks only draftForDisable, so it stays available while editing or with
            // signature work pending.
            ActionPrompt(EditorCancelAction(voiceEditing, orderedMemos), Modifier.heightIn(min = 48.dp).testTag("memo.editor.cancel"), !draftForDisable.value, content = MemoButtonLabels.cancel)
            // Saving also needs no pending signature work and no active text composition.
            val saveButtonEnabled = isIncomplete && !draftForDisable.value && !isEditing && !orderedSignatures.value && revisionPresentation.value.composition == null
            // Each button gets its own test tag so UI tests can find it. Save is rebuilt here with
            // the stricter saveButtonEnabled. The save holds the sheet (draftForDisable) until the
            // core answers; a saved memo closes it.
            Button({
                // The text is read from revisionPresentation when the button is clicked, not when
                // the row is composed.
                submitEditIfChanged(isEditing, isIncomplete, current ?: "", orderedMemos, projection, draftForDisable, orderedSignatures, localSignatures, redoSaving, saving, revisionPresentation.value.text)
            }, Modifier.heightIn(min = 48.dp).testTag("memo.editor.save"), saveButtonEnabled, false) {
                Text(stringResource(R.string.save))
            }
    }
}
