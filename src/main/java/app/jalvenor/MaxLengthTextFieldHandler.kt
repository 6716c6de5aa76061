/*
 * Filters text-field edits: the first call marks hasEdited, hides the error and runs onFirstEdit
 * once, then each value is capped to maxLength before it is stored in textState and reported to
 * onTextChanged.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

class MaxLengthTextFieldHandler(
    val onFirstEdit: Function0<Unit>,
    val maxLength: Int,
    val onTextChanged: Function1<String, Unit>,
    val hasEdited: MutableState<Boolean>,
    val showError: MutableState<Boolean>,
    val textState: MutableState<TextFieldValue>
) : Function1<TextFieldValue, Unit> {
    override fun invoke(
        value: TextFieldValue
    ) {
        if (!hasEdited.value) {
            hasEdited.value = true
            showError.value = false
            onFirstEdit.invoke()
        }
        var limited: TextFieldValue = value
        if (value.annotatedString.text.length > maxLength) {
            // With maxLength 5, "abcdefg" is stored as "abcde"; selection and composition are
            // copied from the incoming value unchanged.
            limited = TextFieldValue(
                text = value.annotatedString.text.take(maxLength),
                selection = value.selection,
                composition = value.composition
            )
        }
        textState.value = limited
        onTextChanged.invoke(limited.annotatedString.text)
    }

}
