package app.trip.ui2

import app.trip.ui.TripsViewModel

/**
 * Every kind does the same thing: it opens the canvas for the given id.
 */
class IdSelectionHandler(val viewModel: TripsViewModel, val kind: Int) : (String) -> Unit {
    override fun invoke(id: String) {
        when (kind) {
            0 -> viewModel.openCanvas(id)
            else -> viewModel.openCanvas(id)
        }
    }
}
