package app.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel
import app.jalvenor.LinkedCanvasNavigation

/** Back from the canvas route: the selection and the link are dropped and the route is left. */
internal class CanvasReturnAction(
    private val trips: CanvasListViewModel,
    private val navHost: NavHostController,
    private val hostPanel: MutableState<LinkedCanvasNavigation?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        trips.setQuery(null)
        hostPanel.value = null
        navHost.popBackStack()
    }
}
