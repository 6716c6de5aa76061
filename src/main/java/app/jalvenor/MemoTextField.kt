/*
 * Renders an outlined memo field that owns its text and caret in remembered state, sends every
 * edit through MaxLengthTextFieldHandler together with that state, and passes clearing, Done and
 * focus changes straight to the caller's callbacks.
 */
package app.jalvenor

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue

/**
 * A memo's text field, starting from [initial] and holding at most [maxLength] characters (longer
 * input is cut there). [autoFocus] focuses it when it appears. Each change reports the kept text,
 * the clear button empties it, Done saves, and focus changes are reported.
 */
@Composable
fun MemoTextField(
    initial: String,
    modifier: Modifier,
    singleLine: Boolean,
    maxLength: Int,
    autoFocus: Boolean,
    onTextChanged: (String) -> Unit,
    onClear: () -> Unit,
    onDone: () -> Unit,
    onFocusChange: (Boolean) -> Unit,
) {
    // The caret starts at the end of initial. The state is remembered without a key, so a later
    // initial is not picked up while this field stays composed.
    val textState = remember { mutableStateOf(TextFieldValue(initial, TextRange(initial.length))) }
    val hasEdited = remember { mutableStateOf(false) }
    val showError = remember { mutableStateOf(false) }
    // Kept across recompositions so the same requester stays bound to the field's focusRequester
    // modifier.
    val focusRequester = remember { FocusRequester() }
    OutlinedTextField(
        value = textState.value,
        onValueChange = MaxLengthTextFieldHandler({}, maxLength, onTextChanged, hasEdited, showError, textState),
        modifier = modifier.fillMaxWidth().focusRequester(focusRequester).onFocusChanged { onFocusChange(it.isFocused) },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        trailingIcon = if (textState.value.text.isEmpty()) null else {
            {
                // Shown only while the text is non-empty. Clearing resets both text and caret and
                // calls onClear, not onTextChanged.
                IconButton(
                    onClick = {
                        textState.value = TextFieldValue("")
                        onClear()
                    },
                ) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.memo_clear))
                }
            }
        },
    )
    if (autoFocus) {
        // The effect runs after this composition is applied, when the focusRequester modifier
        // above is attached. Keyed on Unit, it asks for focus once each time autoFocus brings it
        // into composition.
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }
}
