package app.jalvenor

import com.ixtanor.core.shared.XpCanvasDay

private fun dayNavigationAction(
    viewModel: JalvenorViewModel,
    day: XpCanvasDay,
    isJalvenorItem: Boolean,
): () -> Unit = {
    viewModel.applyMapTarget(
        if (isJalvenorItem) {
            // Both branches use the same day index; only the scope differs.
            MapTarget(ItemScope.JALVENOR_DAY, day.index)
        } else {
            MapTarget(ItemScope.DAY, day.index)
        }
    )
}
