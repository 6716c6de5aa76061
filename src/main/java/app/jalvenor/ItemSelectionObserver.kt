/*
 * Turns list indices from a flow into selection callbacks: the item at the index goes to the
 * current onItemSelected lambda unless it already equals the selected item.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpTripItem
import kotlinx.coroutines.flow.FlowCollector

class ItemSelectionObserver(
    private val items: List<XpTripItem>,
    private val selectedState: MutableState<XpTripItem?>,
    private val onItemSelected: MutableState<(XpTripItem) -> Unit>
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        // Null or out-of-range indices, e.g. 5 with three items, are dropped silently.
        if (value != null && value in items.indices) {
            if (items[value] != selectedState.value) {
                onItemSelected.value.invoke(items[value])
            }
        }
    }
}
