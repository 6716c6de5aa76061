/*
 * Navigates to "canvas/<id>". Indices 0 and 1 navigate with no options. Any other index builds its
 * options by applying NavigationHandler(navigator, 3) to the options builder.
 */
package app.trip.ui2

import androidx.navigation.NavHostController

class OpenCanvasAction(
    val navigator: NavHostController,
    val canvasId: String,
    val index: Int,
) : () -> Unit {

    override operator fun invoke() {
        when (index) {
            0 -> navigator.navigate("canvas/$canvasId")
            1 -> navigator.navigate("canvas/$canvasId")
            else -> navigator.navigate("canvas/$canvasId") { NavigationHandler(navigator, 3)(this) }
        }
    }
}
