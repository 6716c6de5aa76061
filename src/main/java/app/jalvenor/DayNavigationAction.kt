/*
 * Builds a callback that sets the view model's map target to this day's index, using the Jalvenor
 * day scope when isJalvenorItem is true and the plain day scope otherwise.
 */
package app.jalvenor

import com.ixtanor.core.shared.XpCanvasDay

fun dayNavigationAction(
    viewModel: CanvasDetailViewModel,
    day: XpCanvasDay,
    isJalvenorItem: Boolean,
): () -> Unit = {
    viewModel.setMapTarget(
        if (isJalvenorItem) {
            MapTarget(ItemScope.JALVENOR_DAY, day.index)
        } else {
            MapTarget(ItemScope.DAY, day.index)
        }
    )
}
