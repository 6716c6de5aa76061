/*
 * Builds a click callback that first sets showSuggestions to false and then calls
 * submitEditIfChanged with every captured value, so the suggestions are hidden before the submit
 * runs.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Calling this only creates the lambda; the work happens each time the returned lambda is invoked,
 * and the states themselves are passed on, not their values.
 */
internal fun clearFlagAndInvoke(
    showSuggestions: MutableState<Boolean>,
    saveEndedDay: Boolean,
    isMainline: Boolean,
    title: String,
    viewModel: () -> Unit,
    session: CoroutineScope,
    titleDraft: MutableState<Boolean>,
    endedDayDraft: MutableState<Boolean>,
    parentBranchId: MutableState<Boolean>,
    headItemId: MutableState<Int?>,
    scope: MemoSaveHandler,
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
