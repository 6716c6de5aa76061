package app.canvas

import androidx.compose.foundation.lazy.LazyListScope
import app.jalvenor.ItemKeySelector

class TripsListContent(
    private val viewModel: CanvasListViewModel,
    private val modifier: androidx.compose.ui.Modifier,
    private val isEditable: Boolean,
    private val content: (String) -> Unit,
    private val tabIndex: Int,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val hero = viewModel.getCurrentTransition()
        if (hero != null) {
            val key = "hero-" + hero.canvasId
            val heroItem = viewModel.allItems().firstOrNull { it.id == hero.canvasId }
            // The hero row has the key "hero-" plus the canvas id and content type 2, offers no
            // editing, and has star and removal callbacks that do nothing; it is skipped when no
            // loaded item matches.
            if (heroItem != null) lazyColumn.item(key, 2) { ListItemRow(heroItem, heroItem.coverUrl, tabIndex, false, ItemEventAction(heroItem, content), {}, {}, viewModel::retireListPresentation, modifier) }
        }
        val loadStartedAt = viewModel.refreshing
        if (loadStartedAt) {
            lazyColumn.item(null, 3) { LoadingItemContent() }
        }
        // A pending hero keeps the list out of its empty state even when no items are loaded.
        if (viewModel.allItems().isEmpty() && viewModel.getCurrentTransition() == null) {
            lazyColumn.item(null, 3) { EmptyTripsContent(modifier) }
        } else {
            val items = viewModel.visibleItems()
            val size = items.size
            val key = ItemKeySelector(12, items)
            val contentType = ItemKeySelector(13, items)
            val itemContent = ListItemContent(items, modifier, viewModel, tabIndex, content)
            // Keys come from the selector and are asserted non-null, so a null key throws.
            lazyColumn.items(size, { index -> key(index)!! }, contentType) { itemContent(this, it) }
        }
    }
}
