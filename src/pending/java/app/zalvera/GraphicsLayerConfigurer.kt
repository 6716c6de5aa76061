package app.zalvera

/** Applies the card pose to a graphics layer, scaling its bounds against the reference size. */
internal class GraphicsLayerConfigurer(
    private val layer: CardPose,
    private val referenceWidth: Float,
    private val referenceHeight: Float,
) : Function1<g0.U_2, Unit> {
    override fun invoke(layer: g0.U_2) {
        layer.s(g0.Q_2.i(0.0F, 0.0F))
        layer.t(this.layer.bounds.a)
        layer.v(this.layer.bounds.b)
        // With bounds.e() at 200 and referenceWidth at 400 this gives 0.5; a zero reference size
        // gives infinity or NaN.
        layer.h(
            this.layer.bounds.e() / referenceWidth,
        )
        layer.i(
            this.layer.bounds.c() / referenceHeight,
        )
        layer.g(this.layer.rotation)
        layer.a(this.layer.alpha)
    }
}
