package app.jalvenor

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.trip.ui.ActionPrompt
import app.ui3.Button

internal class MemoActionButtonsContent(private val isIncomplete: Boolean, private val isEditing: Boolean, private val draftForDisable: MutableState<Boolean>, private val voiceEditing: VoiceRecorderController, private val redoSaving: MutableState<Boolean>, private val orderedMemos: ConfirmClearAction, private val orderedSignatures: MutableState<Boolean>, private val revisionPresentation: MutableState<N0.z_2>, private val current: String?, private val toEdit: MutableState<String>, private val projection: ActivityLogScope, private val localSignatures: MutableState<Boolean>, private val saving: MemoSaveHandler) : (FlowRowScope, Composer, Int) -> Unit {
	override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
        // The row is skipped only when the composer may skip and the changed bits masked by 0x51
        // equal 16.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Voice start needs an incomplete memo, draftForDisable false and no editing.
            val saveEnabled = this.isIncomplete && !draftForDisable.value && !isEditing
            ActionPrompt(ResetAndCloseAction(voiceEditing, redoSaving, 0), androidx.compose.foundation.layout.d_2.h(Modifier, 48.dp, 0.dp, 2).testTag("memo.voice.start"), saveEnabled, null, null, null, null, MemoButtonLabels.voiceStart, composer, 805306416, 504)
            // Cancel stays usable while editing; only draftForDisable turns it off.
            ActionPrompt(EditorCancelAction(voiceEditing, orderedMemos, 1), androidx.compose.foundation.layout.d_2.h(Modifier, 48.dp, 0.dp, 2).testTag("memo.editor.cancel"), !draftForDisable.value, null, null, null, null, MemoButtonLabels.cancel, composer, 805306416, 504)
            // Saving also needs no pending signature work and no active text composition.
            val saveButtonEnabled = isIncomplete && !draftForDisable.value && !isEditing && !orderedSignatures.value && revisionPresentation.value.c == null
            // Each button gets its own test tag so UI tests can find it. Save is rebuilt here with
            // the stricter saveButtonEnabled.
            Button(PlaceSearchCallback(current, revisionPresentation, toEdit, isEditing, isIncomplete, orderedMemos, projection, draftForDisable, orderedSignatures, localSignatures, redoSaving, saving), androidx.compose.foundation.layout.d_2.h(Modifier, 48.dp, 0.dp, 2).testTag("memo.editor.save"), saveButtonEnabled, false, null, null, V.b_2.c(2050138235, composer, ButtonLabelLambda(draftForDisable, 1)), composer, 1572912, 56)
        }
    }
}
