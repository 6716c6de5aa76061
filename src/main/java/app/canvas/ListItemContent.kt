package app.canvas

import app.elnotra.ElnoTraKind
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixtanor.core.shared.XpCanvasListItem

/**
 * Renders the row for one position in items, built from the index the list supplies.
 */
class ListItemContent(
    private val items: List<XpCanvasListItem>,
    private val modifier: Modifier,
    private val viewModel: CanvasListViewModel,
    private val flags: Int,
    private val content: (String) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItem: LazyItemScope, index: Int) {
        run {
            // index must lie within items, or this throws IndexOutOfBoundsException.
            val item = items[index]

            val listCityThumbnail = item.listCityThumbnail
            val coverUrl: Any?
            if (listCityThumbnail != null) {
                // The city thumbnail wins, through the app's image loader; the item's own coverUrl
                // is used when there is no thumbnail url.
                coverUrl = viewModel.cityPhotos.urlFor(listCityThumbnail, ElnoTraKind.THUMB) ?: item.coverUrl
            } else {
                coverUrl = item.coverUrl
            }
            // Editing is offered only while no removal runs and nothing waits for confirmation.
            val canEdit = !viewModel.isBusy() && viewModel.getPending() == null
            ListItemRow(
                item,
                coverUrl,
                flags,
                canEdit,
                ItemEventAction(item, content),
                ListItemAction(viewModel, item, 2),
                ListItemAction(viewModel, item, 3),
                viewModel::retireListPresentation,
                modifier,
            )
        }
    }
}
