/*
 * Shows a canvas title that, when editable, switches between a one-line text and an inline text
 * field. The editing and draft states belong to the caller, and the Done key launches a rename.
 */
package app.jalvenor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.launch

/**
 * The canvas title. An editable title opens an inline field on tap; Done renames the canvas when
 * the trimmed draft is new and not blank.
 */
@Composable
fun CanvasTitle(
    editable: Boolean,
    title: String,
    displayTitle: String,
    editing: MutableState<Boolean>,
    draft: MutableState<String>,
    viewModel: CanvasDetailViewModel,
) {
    // The scope belongs to this composable, so a rename launched from Done is cancelled if the
    // title leaves composition.
    val scope = rememberCoroutineScope()
    // When editable is false, the plain text shows even if editing is true. A tap only flips
    // editing and never fills draft from the title, so the field starts from whatever the caller
    // last put in draft.
    if (editable && editing.value) {
        OutlinedTextField(
            value = draft.value,
            onValueChange = { draft.value = it },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    editing.value = false
                    val name = draft.value.trim()
                    if (name.isNotEmpty() && name != title) {
                        // Editing is cleared before the launch, so the field closes at once. For
                        // example, a draft of "  Rome " against the title "Rome" trims to "Rome"
                        // and no rename runs.
                        scope.launch { RenameCanvasCall(viewModel, name)() }
                    }
                },
            ),
            modifier = Modifier.testTag("canvas.title.edit"),
        )
    } else {
        // The text shows displayTitle, but the rename check above compares against title.
        Text(
            displayTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = if (editable) Modifier.clickable { editing.value = true } else Modifier,
        )
    }
}
