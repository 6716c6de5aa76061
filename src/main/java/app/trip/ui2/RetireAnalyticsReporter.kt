/*
 * Ends the view model's current transition and logs why, once the route is neither trips nor the
 * canvas screen or the selected list no longer matches the transition's canvas.
 */
package app.trip.ui2

import app.canvas.CanvasListViewModel

class RetireAnalyticsReporter(
    private val viewModel: CanvasListViewModel,
    private val route: String,
) {
    fun report() {
        val transition = viewModel.getCurrentTransition() ?: return
        val currentRouteOnTarget = route == "trips" || route == "canvas/{canvasId}"
        val selectedList = viewModel.getQuery() == transition.canvasId
        if (!currentRouteOnTarget || !selectedList) {
            // For example, on "trips" with another canvas selected, it logs on_trips true,
            // on_canvas false and target_selected false, then finishes.
            transition.analytics.logTransition(
                "nav_retire",
                "route_or_selection",
                *arrayOf(
                    Pair("on_trips", route == "trips"),
                    Pair("on_canvas", route == "canvas/{canvasId}"),
                    Pair("target_selected", viewModel.getQuery() == transition.canvasId),
                ),
            )
            viewModel.finishTransition(transition)
        }
    }
}
