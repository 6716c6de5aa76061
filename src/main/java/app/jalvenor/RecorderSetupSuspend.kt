package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import app.trip.ui.SourceBinding

/**
 * Observes [source] through a snapshot flow and hands every emitted value to a [ResultEmitter]
 * built from the given arguments, until the calling coroutine is cancelled.
 */
internal suspend fun recorderSetupSuspend(
    source: LazyListState,
    controller: PreviewMode,
    state: CanvasDetailViewModel,
    query: String,
    config: MutableState<Boolean>,
    language: String,
) {
    // snapshotFlow never completes by itself, so collect suspends here until the calling coroutine
    // is cancelled.
    snapshotFlow(SourceBinding(source, request = 2)).collect(
        ResultEmitter(controller, state, query, config, source, language)
    )
}
