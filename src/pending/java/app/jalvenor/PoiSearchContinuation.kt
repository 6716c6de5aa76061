/*
 * Asks client for keyword POIs on the currently selected day.
 */
package app.jalvenor

internal suspend fun CanvasDetailViewModel.poiSearchContinuation(keyword: String): Any? {
    val day = selectedDayIndex
    val cid = canvasId
    return client.poiSearch(cid, day, keyword)
}
