/*
 * Compares the request with isRefreshing(), then sets refreshing before calling
 * loadLedgerInternal, so loading starts with the flag already updated.
 */
package app.expense.ui

class ToggleFlagJob(
    private val viewModel: LedgerViewModel,
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        // 仅在与当前状态不同时才写入并重新加载
        val current = viewModel.isRefreshing()
        if (enabled == current) return

        viewModel.refreshing.value = enabled
        viewModel.loadLedgerInternal()
    }
}
