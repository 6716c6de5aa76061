/*
 * Observes the list state through a snapshot flow and passes each resulting index to
 * ItemSelectionObserver, which chooses the matching item and notifies the selection callback.
 */
package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.ixtanor.core.shared.XpTripItem
import flows.FlowOperator
import kotlinx.coroutines.flow.collectLatest
import lists.LazyListStateLambda

class ItemSyncCoroutine(
    private val state: LazyListState,
    private val items: List<XpTripItem>,
    private val selectedState: MutableState<XpTripItem?>,
    private val onItemSelected: MutableState<(XpTripItem) -> Unit>
) {
    suspend fun run() {
        // Each index observed on the list state is handed to the selection observer.
        val observer = ItemSelectionObserver(items, selectedState, onItemSelected)
        // The observer holds the items list from this call, so a changed list needs a new run.
        // collectLatest drops work for an older value once a newer one arrives.
        FlowOperator(13, snapshotFlow(LazyListStateLambda(state, 1)))
            .collectLatest { observer.emit(it) }
    }
}
