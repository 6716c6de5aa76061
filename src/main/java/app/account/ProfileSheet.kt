/*
 * Edits a profile draft held in ProfileEditState, whose nickname, avatar url, picked image and
 * error fields drive everything shown. Nickname edits and the sheet's state changes both go
 * through InputFieldLambda, kinds 0 and 1. A gallery pick hands the Uri to UploadAvatarTask, and
 * Save runs ProfileFetchCoroutine. All of these work on the same state object, so the buttons'
 * enabled flags follow its isSaving, isUploading and canSave answers.
 */
package app.account

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpProfile
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The profile editor over the draft [state]: the avatar, one of the presets or an image picked
 * from the gallery, and the nickname (cut to 20 characters; a blank one is never saved). Save
 * stores the profile through the core and hands the saved profile to [onSaved]; [onDismiss] drops
 * the draft. The sheet can't be swiped away while it saves.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileSheet(
    state: ProfileEditState,
    api: CoreClientApi,
    onSaved: (XpProfile) -> Unit,
    onDismiss: () -> Unit,
) {
    // Captured for the avatar upload, which needs it to read the picked Uri.
    val context = LocalContext.current
    // Tied to this composition: a save or upload still running when the sheet leaves composition
    // is cancelled.
    val scope = rememberCoroutineScope()
    // The sheet opens fully expanded. Every proposed state change is passed to InputFieldLambda
    // kind 1, whose answer is cast to Boolean and decides whether the change is accepted; a
    // non-Boolean answer would throw ClassCastException.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { value: SheetValue -> InputFieldLambda(state, 1).invoke(value) as Boolean },
    )
    // GetContent yields null when the user backs out of the picker, so nothing is launched then.
    // UNDISPATCHED runs the upload task at once inside this callback until its first suspension.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(start = CoroutineStart.UNDISPATCHED, block = UploadAvatarTask(state, context, uri))
    }
    // onDismiss is the sheet's dismiss request, so tapping outside or going back drops the draft
    // just like Cancel.
    ModalBottomSheet(onDismiss, sheetState = sheetState) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Cancel is disabled while a save runs.
                TextButton(onDismiss, Modifier.testTag("profile.cancel"), enabled = !state.isSaving()) {
                    Text(stringResource(R.string.cancel))
                }
                Text(
                    stringResource(R.string.me_profile_edit),
                    Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Each tap launches a new ProfileFetchCoroutine in the sheet's scope. Only canSave
                // gates the button, so it alone decides whether a second tap can start another
                // save.
                TextButton(
                    { scope.launch { ProfileFetchCoroutine(onSaved, state, api).run() } },
                    Modifier.testTag("profile.save"),
                    enabled = state.canSave(),
                ) { Text(stringResource(R.string.save)) }
            }
            // Edits go through InputFieldLambda kind 0, not straight into nicknameState. The
            // counter below shows the held length over 20; seven characters read "7/20".
            OutlinedTextField(
                value = state.nicknameState.value,
                onValueChange = { InputFieldLambda(state, 0).invoke(it) },
                modifier = Modifier.fillMaxWidth().testTag("profile.nickname"),
                enabled = !state.isSaving(),
                label = { Text(stringResource(R.string.profile_nickname)) },
                supportingText = { Text(state.nicknameState.value.length.toString() + "/20") },
                singleLine = true,
            )
            // The presets, five to a row; choosing one drops a picked image and the last error.
            for (row in AvatarPresets.references.chunked(5)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    for (preset in row) {
                        // A preset without an id falls back to an empty string for its description
                        // and test tag.
                        val id = AvatarPresets.presetId(preset).orEmpty()
                        // A preset counts as selected only when no image is picked and the avatar
                        // url equals it, so a picked image clears the highlight from every preset.
                        val selected = state.avatarImage.value == null && state.getAvatarUrl() == preset
                        // checkNotNull throws IllegalStateException when a preset has no drawable
                        // resource.
                        Image(
                            painterResource(checkNotNull(AvatarPresets.resourceId(preset))),
                            stringResource(R.string.avatar_preset_description, id),
                            Modifier.size(48.dp)
                                .clip(CircleShape)
                                .border(2.dp, if (selected) MaterialTheme.colorScheme.primary else Color.Transparent, CircleShape)
                                .selectable(selected, enabled = !state.isSaving() && !state.isUploading(), role = Role.RadioButton) {
                                    state.avatarUrlState.value = preset
                                    state.avatarImage.value = null
                                    state.errorMessage.value = null
                                }
                                .testTag("profile.preset.$id"),
                        )
                    }
                }
            }
            // Only image MIME types are offered. Like the presets, the picker is disabled while a
            // save or an upload runs.
            TextButton(
                { picker.launch("image/*") },
                Modifier.testTag("profile.pickImage"),
                enabled = !state.isSaving() && !state.isUploading(),
            ) { Text(stringResource(R.string.profile_pick_image)) }
            // Shown as long as a picked image is held in the draft.
            if (state.avatarImage.value != null) {
                Text(stringResource(R.string.profile_avatar_picked), Modifier.testTag("profile.avatarPicked"))
            }
            val error = state.errorMessage.value
            if (error != null) {
                // The core's own message is preferred; otherwise the error's fallback string
                // resource is shown.
                Text(error.coreMessage ?: stringResource(error.fallback), color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
