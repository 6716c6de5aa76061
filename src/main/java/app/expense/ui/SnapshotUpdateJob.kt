/*
 * Delivers a single captured network snapshot to the view model's change handler.
 */
package app.expense.ui

import com.ixtanor.core.shared.NetworkSnapshot

class SnapshotUpdateJob(
    private val viewModel: LedgerViewModel,
    private val snapshot: NetworkSnapshot
) {
    suspend operator fun invoke() { viewModel.onNetworkChanged(snapshot) }
}
