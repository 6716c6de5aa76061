/*
 * Runs when a place search is confirmed. It either flags a selection error or hands the query and
 * the manual form's place name to submitEditIfChanged, together with the saver, scope and import
 * states.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.ledger.ui2.submitEditIfChanged

class PlaceSearchCallback(
    private val query: String,
    private val showManualForm: MutableState<Any?>,
    private val selectError: MutableState<Any?>,
    private val search: Boolean,
    private val previewUrl: Boolean,
    private val savePlace: PlaceSaver,
    private val auth: AppScope,
    private val error: MutableState<Any?>,
    private val importProgress: MutableState<Any?>,
    private val importStatus: MutableState<Any?>,
    private val importJob: MutableState<Any?>,
    private val dismiss: CanvasRepository,
) : Function0<Unit> {
    override fun invoke() {
        val queryBlank = query.isBlank()
        // A typed query with an empty place name is reported instead of submitted
        if (!queryBlank && (showManualForm.value as PlaceState).place.name.isBlank()) {
            selectError.value = true
        } else {
            val name = (showManualForm.value as PlaceState).place.name
            submitEditIfChanged(
                search, previewUrl, query, savePlace, auth, error, importProgress, importStatus, importJob, dismiss, name
            )
        }
    }
}
