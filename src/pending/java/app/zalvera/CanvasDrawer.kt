package app.zalvera

/** Either draws the frame's rects onto a canvas or places a child at its aligned position. */
internal class CanvasDrawer private constructor(
    private val kind: Int,
    private val frameTime: Long,
    private val target: Any,
    private val source: Any,
) : Function1<Any?, Unit> {
    /**
     * Kind 0: the frame is the target and the offset state is the source.
     */
    constructor(frameTime: Long, frame: Frame, offsetState: N.b0_2<f0.c_2>) : this(0, frameTime, frame, offsetState)

    /**
     * Kind 1: the child data is the target and the placeable is the source.
     */
    constructor(childData: m.k_2, placeable: w0.X_2, frameTime: Long) : this(1, frameTime, childData, placeable)

    override fun invoke(receiver: Any?) {
        // The kind set by the constructor decides how target and source are cast; any kind other
        // than 0 is handled as placement.
        when (kind) {
            0 -> invokeHeaderReveal(receiver as i0.d_2)
            else -> invokePlacement(receiver as w0.W_2)
        }
    }

    /** Fills the canvas, then draws the header rect shifted by the current offset when there is one. */
    private fun invokeHeaderReveal(receiver: i0.d_2) {
        val articleFrame = target as Frame
        receiver.q(frameTime)
        val headerReveal = articleFrame.headerReveal
        // Without a header reveal only the fill is drawn.
        if (headerReveal != null) {
            val progress = articleFrame.headerRevealProgress
            @Suppress("UNCHECKED_CAST")
            val offset = (source as N.b0_2<f0.c_2>).value
            receiver.q(
                g0.y_2.b(
                    progress,
                    frameTime,
                ),
                f0.c_2.g(headerReveal.d(), offset.a),
                app.canvas.P_2.o(headerReveal.e(), headerReveal.c()),
                blendMode = 8,
            )
        }
    }

    /** Places the placeable where the child's alignment puts it. */
    private fun invokePlacement(receiver: w0.W_2) {
        val alignment = (target as m.k_2).b
        val placeable = source as w0.X_2
        w0.W_2.e(
            receiver,
            placeable,
            alignment.a(
                a.a_2.e(placeable.d, placeable.e),
                frameTime,
                T0.k_2.Ltr,
            ),
        )
    }
}
