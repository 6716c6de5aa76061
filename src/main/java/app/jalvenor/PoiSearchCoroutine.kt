/*
 * Runs one POI search as a suspend block and writes its outcome into Compose state. Every write
 * first checks that requestId still equals latestRequest, so an older search that finishes late
 * cannot overwrite a newer one. A CoreException with stableCode "CITY_REQUIRED" sets
 * cityErrorState, and any other caught Exception sets errorState.
 */
package app.jalvenor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpPoiSearch
import kotlinx.coroutines.CoroutineScope

internal class PoiSearchCoroutine(
    private val search: PoiSearchCoroutine2,
    private val query: String,
    private val requestId: Int,
    private val latestRequest: MutableIntState,
    private val resultState: MutableState<XpPoiSearch?>,
    private val cityErrorState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    // State is only touched while this is still the latest request.
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A throw here skips the result write and goes to the matching catch.
            val result = search(query)
            if (requestId == latestRequest.intValue) { resultState.value = result }
        } catch (error: CoreException) {
            if (requestId == latestRequest.intValue) {
                if (error.stableCode == "CITY_REQUIRED") {
                    cityErrorState.value = true
                } else {
                    errorState.value = true
                }
            }
        } catch (error: Exception) {
            if (requestId == latestRequest.intValue) { errorState.value = true }
        }
        // Runs after success or any caught exception, so loading ends either way for the current
        // request.
        if (requestId == latestRequest.intValue) { loadingState.value = false }
    }
}
