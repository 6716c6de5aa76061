package app.jalvenor

import androidx.compose.runtime.MutableState

/**
 * Returns a callback. Each call first hides the suggestions, then hands the current drafts to
 * submitEditIfChanged.
 */
internal fun clearFlagAndInvoke(
    showSuggestions: MutableState<Boolean>,
    saveEndedDay: Boolean,
    isMainline: Boolean,
    title: String,
    viewModel: EditViewModel,
    session: N3.d_2,
    titleDraft: MutableState<String>,
    endedDayDraft: MutableState<String>,
    parentBranchId: MutableState<String>,
    headItemId: MutableState<String>,
    scope: EditScope,
): () -> Unit = {
    showSuggestions.value = false
    submitEditIfChanged(
        saveEndedDay,
        isMainline,
        title,
        viewModel,
        session,
        titleDraft,
        endedDayDraft,
        parentBranchId,
        headItemId,
        scope,
        ""
    )
}
