package app.trip.ui2

import app.canvas.CanvasListViewModel

/**
 * Every kind does the same thing: it selects the canvas for the given id.
 */
class IdSelectionHandler(val viewModel: CanvasListViewModel, val kind: Int) : (String) -> Unit {
    override fun invoke(id: String) {
        when (kind) {
            0 -> viewModel.selectCanvas(id)
            else -> viewModel.selectCanvas(id)
        }
    }
}
