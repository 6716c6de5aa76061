package app.ui

import androidx.navigation.NavHostController
import app.jalvenor.CanvasDetailViewModel

/** Back from a canvas's original article: the article is closed and its route is left. */
internal class CanvasCloseAction(
    private val kind: Int,
    private val viewModel: CanvasDetailViewModel,
    private val navHost: NavHostController,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeArticle()
        navHost.popBackStack()
    }
}
