/*
 * A coroutine job that starts a PageTracker attempt for a POI note edit on the canvas_workspace
 * page, with no fields, and returns what beginAttempt gives back.
 */
package app.jalvenor

import kotlinx.coroutines.CoroutineScope
import dalvorix.PageTracker

class NoteEditTrackJob(
    private val tracker: PageTracker,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        tracker.beginAttempt(
            action = "canvas.poi.note_edit",
            pageName = "canvas_workspace",
            fields = emptyList(),
        )
}
