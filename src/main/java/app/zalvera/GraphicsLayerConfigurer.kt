package app.zalvera

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

/** Applies the card pose to a graphics layer, scaling its bounds against the reference size. */
internal class GraphicsLayerConfigurer(
    private val layer: CardPose,
    private val referenceWidth: Float,
    private val referenceHeight: Float,
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.transformOrigin = TransformOrigin(0.0F, 0.0F)
        layer.translationX = this.layer.bounds.left
        layer.translationY = this.layer.bounds.top
        // With a bounds width of 200 and referenceWidth at 400 this gives 0.5; a zero reference size
        // gives infinity or NaN.
        layer.scaleX =
            this.layer.bounds.width / referenceWidth
        layer.scaleY =
            this.layer.bounds.height / referenceHeight
        layer.rotationZ = this.layer.rotation
        layer.alpha = this.layer.alpha
    }
}
