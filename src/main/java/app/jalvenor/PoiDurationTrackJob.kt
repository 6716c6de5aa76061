/*
 * A coroutine job that starts a PageTracker attempt for a POI duration change on the
 * canvas_workspace page, with no fields, and returns beginAttempt's result.
 */
package app.jalvenor

import kotlinx.coroutines.CoroutineScope
import dalvorix.PageTracker

class PoiDurationTrackJob(
    private val tracker: PageTracker,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        tracker.beginAttempt(
            action = "canvas.poi.duration_change",
            pageName = "canvas_workspace",
            fields = emptyList(),
        )
}
