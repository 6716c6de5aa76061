/*
 * Measures the child, reports a height capped by T0.a_2.h of the incoming constraints, and leaves
 * placement to a kind-1 PlacementLambda that holds this modifier.
 */
package app.ui

data class VerticalScrollLayoutModifier(
    val scrollerPosition: ScrollerPosition,
    val cursorOffset: Int,
    val transformedText: N0.H,
    val textLayoutResultProvider: () -> Any?
) : w0.v_2 {
    override fun i(scope: w0.L_2, measurable: w0.I_2, constraints: Long): w0.K_2 {
        val placeable = measurable.a(T0.a_2.b(constraints, 0, 0, 0, Int.MAX_VALUE, 7))
        // A child measuring 500 against a cap of 300 reports 300, while the placeable keeps its
        // full 500.
        val height = minOf(placeable.e, T0.a_2.h(constraints))
        val width = placeable.d
        val placement = PlacementLambda(scope, this, placeable, height, 1)
        return scope.k0(width, height, n3.t_2.d, placement)
    }
}
