package app.trip.ui2

class OpenCanvasAction(
    val navigator: x1.A_2,
    val canvasId: String,
    val index: Int,
) : () -> Unit {

    override operator fun invoke() {
        when (index) {
            0 -> x1.A_2.k(navigator, "canvas/$canvasId", null, 6)
            1 -> x1.A_2.k(navigator, "canvas/$canvasId", null, 6)
            else -> navigator.i("canvas/$canvasId", CanvasNavOptions)
        }
    }
}
