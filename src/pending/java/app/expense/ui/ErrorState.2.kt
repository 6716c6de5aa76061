/*
 * Split out of ErrorState.kt: the profile sheet, drawn against app.profile.ProfileEditorState, which
 * is another vocabulary of app.account.ProfileEditState (the account area's profile editor).
 */
package app.expense.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.expense.format.personDisplayName
import app.profile.ProfileEditorState
import app.ui.common.AccentColor
import app.ui.common.ProgressButton
import coil3.compose.AsyncImage
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpLedgerPerson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


/**
 * Profile editor sheet with cancel and save in the header, an avatar preview and picker, and a
 * nickname field.
 */
@Composable
internal fun ColumnScope.ProfileEditSheetContent(
    profile: ProfileEditorState,
    onCancel: () -> Unit,
    scope: CoroutineScope,
    onSaved: (XpLedgerPerson) -> Unit,
    api: CoreClientApi,
    avatarPickerOpen: MutableState<Boolean>,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
    ) {
        // The header row holds cancel, title and save, and the title's weight of 1f takes up the
        // free width so the two buttons stay at the edges.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Cancel is disabled while a save runs, so this button cannot close the sheet in the
            // middle of profile.save.
            TextButton(
                onClick = onCancel,
                modifier = Modifier.testTag("profile.cancel"),
                enabled = !profile.isSaving(),
            ) {
                Icon(Icons.Default.Close, contentDescription = null)
            }
            // The title text is centered inside its weighted slot, which keeps it centered between
            // the two buttons.
            Text(
                stringResource(2131624343),
                Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            // canSave() alone decides whether saving is allowed. While it runs, the done icon
            // becomes a spinner.
            TextButton(
                onClick = { scope.launch { profile.save(api, onSaved) } },
                modifier = Modifier.testTag("profile.save"),
                enabled = profile.canSave(),
            ) {
                // isSaving() is read again here, so the same recomposition that disables cancel
                // also swaps the done icon for the spinner.
                if (profile.isSaving()) {
                    // The spinner is 16dp with a 2dp stroke so that it fits inside the text
                    // button.
                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Default.Done, contentDescription = null)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The avatar circle is 72dp, clipped round and tinted with AccentColor at 20% alpha. It is
        // clickable only when neither a save nor an avatar upload is running.
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(AccentColor.copy(alpha = 0.2f))
                .clickable(enabled = !profile.isSaving() && !profile.isUploadingAvatar()) {
                    // Opening the picker only sets the caller-owned avatarPickerOpen flag to true.
                    // Nothing in this sheet sets it back to false.
                    avatarPickerOpen.value = true
                }
                .testTag("profile.avatar")
                .align(Alignment.CenterHorizontally),
            contentAlignment = Alignment.Center,
        ) {
            // Reading pickedImage.value during composition redraws the circle whenever a new image
            // is picked.
            val pickedImage = profile.pickedImage.value
            // A freshly picked image takes precedence over any preset or current avatar. Its
            // second component is the model passed to AsyncImage.
            if (pickedImage != null) {
                AsyncImage(
                    model = pickedImage.second,
                    contentDescription = stringResource(2131624488),
                    modifier = Modifier.size(72.dp).clip(CircleShape),
                )
            } else {
                // The preset key takes priority over the current avatar key. For example, with a
                // preset of null and an avatarKey present, the image below is built from
                // avatarKey.
                val presetKey = profile.selectedPresetKey()
                val currentAvatarKey = profile.avatarKey
                // When there is neither a preset nor a current avatar key, the first character of
                // the name is shown. An empty name shows nothing here.
                if (presetKey == null && currentAvatarKey == null) {
                    // No avatar yet: show the first letter of the name
                    Text(
                        profile.name.take(1),
                        color = AccentColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                } else {
                    // selectedPresetKey() is called again here rather than reusing presetKey, and
                    // the elvis operator falls back to currentAvatarKey. The branch condition
                    // guarantees that at least one of the two keys is non-null.
                    AsyncImage(
                        model = AvatarPresets.imageModel(profile.selectedPresetKey() ?: currentAvatarKey),
                        contentDescription = stringResource(2131624341),
                        modifier = Modifier.size(72.dp).clip(CircleShape),
                    )
                }
            }
        }
        // This button is a second way to open the same picker. Its enabled condition matches the
        // avatar circle's clickable condition.
        TextButton(
            onClick = { avatarPickerOpen.value = true },
            modifier = Modifier.align(Alignment.CenterHorizontally).testTag("profile.avatarPicker"),
            enabled = !profile.isSaving() && !profile.isUploadingAvatar(),
        ) {
            Icon(Icons.Default.Face, contentDescription = null)
        }
        // The 8dp gap separates the picker button from the nickname field.
        Spacer(Modifier.height(8.dp))
        // Every edit goes through profile.updateNickname, so any change to the text happens there.
        // The field is locked during a save but stays editable during an avatar upload.
        OutlinedTextField(
            value = profile.nickname.value,
            onValueChange = { profile.updateNickname(it) },
            modifier = Modifier.fillMaxWidth().testTag("profile.nickname"),
            enabled = !profile.isSaving(),
            label = { Icon(Icons.Default.Person, contentDescription = null) },
            supportingText = { Text(profile.nickname.value.length.toString()) },
            singleLine = true,
        )
        // The error is read from state on each pass, so setting it to null removes the message
        // line.
        val error = profile.error.value
        if (error != null) {
            // The error's own message is preferred, and the string resource is used only when the
            // message is null.
            val message = error.message ?: stringResource(error.messageRes)
            // The message sits 8dp below the field and uses the theme's error color in the small
            // body style.
            Text(
                message,
                Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
