package app.canvas

import app.loading.LoadingItemContent
import app.jalvenor.ItemKeySelector
import app.ui.ModifierContent
import app.ui.TripContentLambda

class TripsListContent(
    private val viewModel: CanvasListViewModel,
    private val modifier: Z.q_2,
    private val isEditable: Boolean,
    private val content: (TripsEvent) -> Unit,
    private val tabIndex: Int,
) : (u.g_2) -> Unit {
    /**
     * Rows are added in a fixed order: hero, then loading row, then either the empty placeholder
     * or the items.
     */
    override fun invoke(lazyColumn: u.g_2) {
        val hero = viewModel.getCurrentTransition()
        if (hero != null) {
            // The key is built from the hero id, e.g. id 7 gives "hero-7".
            val key = "hero-" + hero.id
            val heroContent = TripContentLambda(modifier, hero, viewModel, isEditable, content)
            u.g_2.E(lazyColumn, key, V.a_2(heroContent, true, 734337376), 2)
        }
        val loadStartedAt = viewModel.loadJob.value
        if (loadStartedAt != null) {
            val loadingContent = LoadingItemContent(viewModel, loadStartedAt.toLong())
            u.g_2.E(lazyColumn, null, V.a_2(loadingContent, true, -624827086), 3)
        }
        // The placeholder shows only when the list is empty and there is no hero. A hero alone
        // suppresses it.
        if (viewModel.allItems().isEmpty() && viewModel.getCurrentTransition() == null) {
            val emptyContent = ModifierContent(20, modifier)
            u.g_2.E(lazyColumn, null, V.a_2(emptyContent, true, 1194922699), 3)
        } else {
            val items = viewModel.allItems()
            val size = items.size
            val key = ItemKeySelector(items, 12)
            val contentType = ItemKeySelector(items, 13)
            // tabIndex is passed as the flags argument of each row.
            val itemContent = ListItemContent(items, modifier, viewModel, tabIndex, content)
            lazyColumn.F(size, key, contentType, V.a_2(itemContent, true, -632812321))
        }
    }
}
