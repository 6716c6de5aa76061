package app.jalvenor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The memo sheet's save of [text] (its save button, and its clear confirmation with an empty
 * text): nothing while dictating or without the right to edit; a text equal to the memo as it
 * stands ([current]) only closes; otherwise the save holds [saving] and runs in [scope]. A memo past
 * its length ([tooLong]) is not saved.
 */
internal fun submitEditIfChanged(
    voiceActive: Boolean,
    canEdit: Boolean,
    current: String,
    onClose: () -> Unit,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    tooLong: MutableState<Boolean>,
    refreshRequired: MutableState<Boolean>,
    errorRes: MutableState<Int?>,
    save: MemoSaveHandler,
    text: String,
) {
    if (voiceActive || !canEdit || tooLong.value) return
    if (text == current) {
        onClose()
        return
    }
    errorRes.value = null
    saving.value = true
    scope.launch { saveCanvasContinuation(save, text, onClose, errorRes, refreshRequired, saving) }
}
