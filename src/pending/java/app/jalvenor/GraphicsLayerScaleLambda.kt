package app.jalvenor

/**
 * graphicsLayer 块：把 scale 交给图层作用域的 v。
 */
class GraphicsLayerScaleLambda(private val scale: Float) : (g0.U_2) -> Unit {
    /**
     * The scale is forwarded unchanged, with no clamping or checks.
     */
    override fun invoke(graphicsLayer: g0.U_2) {
        graphicsLayer.v(scale)
    }
}
