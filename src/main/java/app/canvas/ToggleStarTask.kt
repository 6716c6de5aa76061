package app.canvas

import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCanvasListItem
import kotlinx.coroutines.CoroutineScope

/**
 * Stars or unstars [item] through the core and shows the list it answers with. A failure leaves the
 * list as it was and shows the core's message as the list's pane ([FailedResult]).
 */
class ToggleStarTask(
    private val viewModel: CanvasListViewModel,
    private val item: XpCanvasListItem,
    private val starred: Boolean,
    private val expectedEtag: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = item.id ?: return
        try {
            viewModel.onListLoaded(viewModel.client.starSet(id, starred, expectedEtag), null)
        } catch (e: CoreException) {
            viewModel.setPending(FailedResult(e.displayMessage ?: e.category.name))
        }
    }
}
