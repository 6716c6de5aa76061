/*
 * Measures and places a text field's layout. It reuses the previous multi-paragraph result when
 * nothing that affects it has changed, and builds a new one otherwise. measure first reads the
 * last layout from state without observing that read, then compares each stored input with the
 * delegate's current values and the new constraints. When a different layout results, it is
 * published to state.i, passed to block, and handed to q0_2.s with the text and offset mapping. In
 * every case the line height is written to state.g. The intrinsic-width method needs the same
 * delegate.a call before delegate.j is read; otherwise it throws IllegalStateException.
 */
package app.ui

import A.h1_2
import A.m_2
import A.q0_2
import A.u0_2

/** Measures the field's text, reusing the previous layout when its input has not changed. */
@Suppress("UNCHECKED_CAST")
class CanvasMeasurePolicy(
    val state: u0_2,
    block: Function1<*, *>,
    val text: N0.z_2,
    val offsetMapping: N0.r_2,
    val density: T0.b_2,
    val singleLine: Int,
) : w0.J_2 {
    /**
     * block is cast once to a one-argument function, so measure can call it directly with the new
     * layout.
     */
    val block: (Any?) -> Any? = block as (Any?) -> Any?

    override fun b(scope: w0.L_2, list: List<*>, constraints: Long): w0.K_2 {
        val state = this.state
        // Reads the previous layout result without observing the read.
        val snapshot = X.t_2.c()
        val readObserver = snapshot?.f()
        val previousSnapshot = X.t_2.d(snapshot)
        val layoutResult = try {
            state.d()
        } finally {
            // The finally block restores the previous snapshot state even when state.d() throws.
            X.t_2.f(snapshot, previousSnapshot, readObserver)
        }
        val previousLayout = layoutResult?.a
        val delegate = state.a
        val layoutDirection = scope.getLayoutDirection()
        val overflow = delegate.f
        val softWrap = delegate.e
        val maxLines = delegate.c
        val layout = run reuse@{
            // Reuse needs all of the following: a previous layout, multiParagraph.a.b() false, and
            // every stored input equal to the delegate's. The min width must also match, and the
            // max width and height must match unless the text neither wraps nor uses overflow 2.
            if (previousLayout != null) {
                val multiParagraph = previousLayout.b
                if (!multiParagraph.a.b()) {
                    val input = previousLayout.a
                    if (input.a == delegate.a && input.b.c(delegate.b) && input.c == delegate.i &&
                        input.d == maxLines && input.e == softWrap && input.f == overflow &&
                        input.g == delegate.g && input.h == layoutDirection && input.i == delegate.h
                    ) {
                        val previousConstraints = input.j
                        // For example, with softWrap false and overflow 1, only the min width has
                        // to match, so a change in max width alone still reuses the layout.
                        if (T0.a_2.k(constraints) == T0.a_2.k(previousConstraints) &&
                            (!softWrap && overflow != 2 ||
                                T0.a_2.i(constraints) == T0.a_2.i(previousConstraints) &&
                                T0.a_2.h(constraints) == T0.a_2.h(previousConstraints))
                        ) {
                            // The reused input keeps the stored fields but takes the delegate's
                            // current b and the new constraints.
                            val reusedInput = H0.J_2(
                                input.a, delegate.b, input.c, input.d, input.e,
                                input.f, input.g, input.h, input.i, constraints,
                            )
                            val layoutSize = g4.b_2.G(
                                constraints,
                                a.a_2.e(q0_2.n(multiParagraph.d), q0_2.n(multiParagraph.e)),
                            )
                            return@reuse H0.K_2(reusedInput, multiParagraph, layoutSize)
                        }
                    }
                }
            }
            // delegate.a must leave delegate.j non-null, or the reads below throw
            // IllegalStateException.
            delegate.a(layoutDirection)
            val minWidth = T0.a_2.k(constraints)
            // Max width is unbounded when the text neither wraps nor uses overflow 2, or when
            // T0.a_2.e(constraints) is false. Otherwise it is the constraints' max width.
            var maxWidth = if (!softWrap && overflow != 2 || !T0.a_2.e(constraints)) {
                Int.MAX_VALUE
            } else {
                T0.a_2.i(constraints)
            }
            // Text that does not wrap and uses overflow 2 is laid out as a single line.
            val lines = if (!softWrap && overflow == 2) 1 else maxLines
            if (minWidth != maxWidth) {
                val intrinsics = delegate.j ?: throw IllegalStateException("layoutIntrinsics must be called first")
                // When the widths differ, the intrinsic width is clamped into the range. For
                // example, intrinsic 300 with a range of 0..200 gives 200.
                maxWidth = q0_2.n(intrinsics.c()).coerceIn(minWidth, maxWidth)
            }
            val intrinsics = delegate.j ?: throw IllegalStateException("layoutIntrinsics must be called first")
            val maxHeight = T0.a_2.h(constraints)
            // Paragraph constraints are limited to 262142.
            val minWidthLimit = Math.min(0, 262142)
            val maxWidthLimit = if (maxWidth == Int.MAX_VALUE) Int.MAX_VALUE else Math.min(maxWidth, 262142)
            // The height limit comes from the width limit, or from minWidthLimit (0) when the
            // width is unbounded. The height floor Math.min(heightLimit, 0) is at most 0.
            val heightLimit = g4.b_2.v(if (maxWidthLimit == Int.MAX_VALUE) minWidthLimit else maxWidthLimit)
            val maxHeightLimit = if (maxHeight != Int.MAX_VALUE) Math.min(heightLimit, maxHeight) else Int.MAX_VALUE
            val paragraphConstraints = g4.b_2.a(minWidthLimit, maxWidthLimit, Math.min(heightLimit, 0), maxHeightLimit)
            val multiParagraph = H0.p_2(intrinsics, paragraphConstraints, lines, overflow == 2)
            val layoutSize = g4.b_2.G(
                constraints,
                a.a_2.e(q0_2.n(multiParagraph.d), q0_2.n(multiParagraph.e)),
            )
            val input = H0.J_2(
                delegate.a, delegate.b, delegate.i, delegate.c, delegate.e,
                delegate.f, delegate.g, layoutDirection, delegate.h, constraints,
            )
            H0.K_2(input, multiParagraph, layoutSize)
        }
        val size = layout.c
        // The size packs the width in the upper 32 bits and the height in the lower 32. For
        // example, 0x0000006400000032 gives a width of 100 and a height of 50.
        val width = (size shr 32).toInt()
        val height = (size and 0xffffffffL).toInt()
        // State, block and q0_2.s are updated only when the new layout is not equal to the
        // previous one. The previous coordinates are carried into the new h1_2.
        if (previousLayout != layout) {
            val coordinates = layoutResult?.c
            state.i.setValue(h1_2(layout, coordinates))
            state.p = false
            block.invoke(layout)
            q0_2.s(state, text, offsetMapping)
        }
        // The first line's height is used only when singleLine is 1. Otherwise the height written
        // to state.g is for 0.
        val lineHeight = if (singleLine == 1) q0_2.n(layout.b.b(0)) else 0
        state.g.setValue(T0.e_2(density.r0(lineHeight)))
        // The result carries the width, the height, and two map entries rounded from layout.d and
        // layout.e.
        return scope.k0(
            width,
            height,
            mapOf(Pair(w0.c_2.a, Math.round(layout.d)), Pair(w0.c_2.b, Math.round(layout.e))),
            m_2.g,
        )
    }

    /**
     * Returns the rounded intrinsic width after updating the delegate for the current layout
     * direction. The height argument is not used.
     */
    override fun e(scope: w0.o_2, list: List<*>, height: Int): Int {
        val state = this.state
        state.a.a(scope.getLayoutDirection())
        val intrinsics = state.a.j ?: throw IllegalStateException("layoutIntrinsics must be called first")
        return q0_2.n(intrinsics.c())
    }
}
