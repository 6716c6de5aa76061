/*
 * Forwards every network snapshot from the flow to the view model until the flow ends, and returns
 * at once for a null flow. collectLatest cancels a handler that is still running when a newer
 * snapshot arrives.
 */
package app.expense.ui

import com.ixtanor.core.shared.NetworkSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class ClearSnapshotJob(
    private val snapshotSource: Flow<NetworkSnapshot>?,
    private val viewModel: LedgerViewModel
) {
    suspend operator fun invoke() {
        snapshotSource?.collectLatest { snapshot: NetworkSnapshot -> viewModel.onNetworkChanged(snapshot) }
    }
}
