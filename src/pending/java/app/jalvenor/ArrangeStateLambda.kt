package app.jalvenor

class ArrangeStateLambda(
    private val viewModel: JalvenorViewModel,
    private val focusManager: e0.i_2,
    private val targetState: WorkspaceTab,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.pendingCallback?.invoke()
        e0.i_2.a(focusManager)
        // Falls back to ARRANGE when getTab() does not offer the requested tab.
        viewModel.tabState.value =
            if (targetState in viewModel.getTab()) targetState else WorkspaceTab.ARRANGE
    }
}
