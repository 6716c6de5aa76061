/*
 * Runs one place search for a query and writes the outcome into shared Compose state. A success
 * sets the result, a failure sets a CollabUiError, and the loading flag is cleared in every case.
 */
package app.collab

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpPoiSearch

import java.util.concurrent.CancellationException

internal suspend fun poiSearchLoader(
    search: suspend (String) -> XpPoiSearch?,
    query: String,
    resultState: MutableState<XpPoiSearch?>,
    errorState: MutableState<CollabUiError?>,
    loadingState: MutableState<Boolean>,
) {
    try {
        // A null from search is turned into an exception, so "no search available" ends up in the
        // error state like any other failure.
        val result = search(query)
            ?: throw IllegalStateException("search unavailable")
        resultState.value = result
    } catch (error: Exception) {
        // Cancellation is rethrown so that a cancelled coroutine is not reported to the user as a
        // search error.
        if (error is CancellationException) throw error
        errorState.value = CollabUiError(
            fallback = 2131624067,
            message = (error as? CoreException)?.displayMessage,
        )
    } finally {
        loadingState.value = false
    }
}
