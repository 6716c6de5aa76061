/*
 * Loads a ledger for the view model in two optional stages: first from the client's cache, then
 * through the view model's own fetch. The generation passed in is compared with the view model's
 * current generation after each await, so a call overtaken by a newer load stops without touching
 * state. A cache failure becomes a notice, unless it is a cancellation, a stale-generation error
 * or a permission-or-missing error.
 */
package app.expense.ui

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.LedgerFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

suspend fun LedgerRefreshCoroutine(
    useCache: Boolean,
    viewModel: LedgerViewModel,
    generation: Long,
    refresh: Boolean
) {
    if (useCache) {
        try {
            val cached = viewModel.client.ledgerReadCache(viewModel.getCanvasId(), true)
            coroutineContext.ensureActive()
            // A newer load has started in the meantime.
            if (generation != viewModel.generation) return
            if (cached != null && cached.onlyMine) {
                viewModel.setLedger(cached)
                viewModel.setNotice(null)
            } else {
                viewModel.setNotice("部分内容未更新")
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so the coroutine really stops instead of being reported as
            // a load error.
            if (error is CancellationException) {
                throw error
            }
            coroutineContext.ensureActive()
            if ((error as? CoreException)?.category == CoreErrorCategory.STALE_GENERATION) {
                return
            }
            if (viewModel.isPermissionOrMissing(error)) {
                viewModel.handleError(error)
                return
            }
            if (generation == viewModel.generation) {
                viewModel.setNotice(LedgerFormat.errorText(error))
            }
        }
    }
    if (!refresh || generation != viewModel.generation) return
    viewModel.fetchLedger(generation, useCache, true)
}
