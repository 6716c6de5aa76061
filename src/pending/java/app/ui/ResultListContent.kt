/*
 * Builds the modifier chain and inner content of a scrollable text field for one composition pass.
 * It pads the field by a value read from the view model and adds scroll handling chosen by the
 * orientation in layoutState. The caller's modifiers are appended, and the chain goes to g4.b_2.r
 * with a content lambda. layoutState.d holds the previous pass's selection, so each pass reads it
 * before overwriting it.
 */
package app.ui

@Suppress("UNCHECKED_CAST")
class ResultListContent(
    val viewModel: A.u0_2,
    val scrollState: H0.O_2,
    val itemIndex: Int,
    val itemCount: Int,
    val layoutState: A.d1_2,
    val selection: N0.z_2,
    val textLayout: N0.J_2,
    val startModifier: Z.q_2,
    val endModifier: Z.q_2,
    val innerModifier: Z.q_2,
    val outerModifier: Z.q_2,
    val alignment: x.c_2,
    val style: E.T_2,
    val isError: Boolean,
    val enabled: Boolean,
    val onLayout: (Any?) -> Any?,
    val readOnly: N0.r_2,
    val colors: T0.b_2,
) : (N.p_2, Int) -> Unit {

    override fun invoke(composer: N.p_2, changed: Int) {
        // When the low two bits of changed equal 2 and composer.B() returns true, only
        // composer.Q() runs and no content is built.
        if ((changed and 3) == 2 && composer.B()) {
            composer.Q()
        } else {
            val paddedModifier = androidx.compose.foundation.layout.d_2.h(
                Z.n_2.a,
                (viewModel.g.getValue() as T0.e_2).d,
                0.0f,
                2
            )
            val composedModifier = Z.a_2.a(paddedModifier, A.j0_2(itemIndex, itemCount, scrollState))
            val viewModelChanged = composer.h(viewModel)
            // The callback is rebuilt only when composer.h reports that viewModel changed or the
            // slot still holds the N.l_2.a marker; otherwise the stored one is reused.
            var cached: Any? = composer.L()
            if (viewModelChanged || cached === N.l_2.a) {
                cached = A.z_2(2, viewModel)
                composer.g0(cached)
            }
            val layoutCallback = cached as () -> Any?
            val orientation = layoutState.e.getValue() as q.Y_2
            val currentSelection = selection.b
            // Pick the selection edge that moved since the previous pass.
            var changedOffset = (currentSelection shr 32).toInt()
            val previousSelection = layoutState.d
            // The upper halves are compared first, then the lower ones; e.g. previous (3, 3) and
            // current (3, 5) give 5, and when neither half changed, H0.N_2.e picks the offset.
            if (changedOffset == (previousSelection shr 32).toInt()) {
                changedOffset = (currentSelection and 0xffffffffL).toInt()
                if (changedOffset == (previousSelection and 0xffffffffL).toInt()) {
                    changedOffset = H0.N_2.e(currentSelection)
                }
            }
            // This is stored only after the comparison above, because that comparison needs the
            // previous value.
            layoutState.d = selection.b
            val transformed = A.s1_2.a(textLayout, selection.a)
            // Any orientation other than Vertical or Horizontal throws.
            val scrollModifier: Z.q_2 = when (orientation) {
                q.Y_2.Vertical -> A.t1_2(layoutState, changedOffset, transformed, layoutCallback)
                q.Y_2.Horizontal -> A.l0_2(layoutState, changedOffset, transformed, layoutCallback)
                else -> throw D0.e_2(0)
            }
            val contentModifier = androidx.compose.foundation.relocation.a_2.a(
                Z.a_2.a(
                    a3.s_2.s(composedModifier).f(scrollModifier).f(startModifier).f(endModifier),
                    A.g1_2(1, scrollState)
                ).f(innerModifier).f(outerModifier),
                alignment
            )
            g4.b_2.r(
                contentModifier,
                V.b_2.c(
                    -363167407,
                    composer,
                    A.I_2(style, viewModel, isError, enabled, onLayout, selection, readOnly, colors, itemCount)
                ),
                composer,
                48
            )
        }
    }
}
