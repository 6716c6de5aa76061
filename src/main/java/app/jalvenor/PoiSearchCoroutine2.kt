package app.jalvenor

import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpPoiSearch

/** Searches POIs for a query in the current canvas; the day index is -1 when no day is given. */
class PoiSearchCoroutine2(
    private val repository: CanvasDetailViewModel,
    private val day: XpCanvasDay?,
) {
    /**
     * A null day searches with index -1, and errors from poiSearch reach the caller.
     */
    suspend operator fun invoke(query: String): XpPoiSearch =
        repository.client.poiSearch(repository.canvasId(), day?.index ?: -1, query)
}
