/*
 * Wraps ResultListContent in a composable lambda, built from every field of this host except
 * content, and hands it to the content slot. The slot therefore decides where the field's inner
 * content is placed.
 */
package app.ui

/**
 * Places the text field content inside the given decoration slot.
 */
class ResultListHost(
    val content: V.a_2,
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
        // This is the same check as in ResultListContent: with low bits 2 and composer.B() true,
        // only composer.Q() runs.
        if ((changed and 3) == 2 && composer.B()) {
            composer.Q()
        } else {
            val innerContent = V.b_2.c(
                2032502107,
                composer,
                ResultListContent(
                    viewModel,
                    scrollState,
                    itemIndex,
                    itemCount,
                    layoutState,
                    selection,
                    textLayout,
                    startModifier,
                    endModifier,
                    innerModifier,
                    outerModifier,
                    alignment,
                    style,
                    isError,
                    enabled,
                    onLayout,
                    readOnly,
                    colors,
                )
            )
            // The content slot receives the wrapped lambda, the composer and the flag value 6.
            content.e(innerContent, composer, 6)
        }
    }
}
