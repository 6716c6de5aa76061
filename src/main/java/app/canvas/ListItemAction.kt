package app.canvas

import androidx.lifecycle.viewModelScope
import com.ixtanor.core.shared.XpCanvasListItem
import kotlinx.coroutines.launch

// Kinds 0 and 2 toggle the star of the item, the others ask to remove it.
class ListItemAction(
    private val viewModel: CanvasListViewModel,
    private val item: XpCanvasListItem,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // The new value comes from the item captured here, so a starred item is sent
                // false; transient state is cleared before the toggle task launches.
                val starred = !item.starred
                viewModel.clearTransientState()
                viewModel.viewModelScope.launch(block = ToggleStarTask(viewModel, item, starred, null))
            }
            1 -> viewModel.openItem(item)
            2 -> {
                val starred = !item.starred
                viewModel.clearTransientState()
                viewModel.viewModelScope.launch(block = ToggleStarTask(viewModel, item, starred, null))
            }
            else -> viewModel.openItem(item)
        }
    }
}
