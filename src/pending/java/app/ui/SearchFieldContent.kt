/*
 * Stores the arguments of A.q0_2.d as fields and repeats that call with whichever composer invokes
 * it; the changed argument passed in is not used.
 */
package app.ui

/**
 * Calls the text field again with the same arguments when its scope recomposes.
 */
class SearchFieldContent(
    val selection: N0.z_2,
    val onValueChange: (Any?) -> Any?,
    val modifier: Z.q_2,
    val lineHeight: H0.O_2,
    val verticalArrangement: N0.J_2,
    val shape: (Any?) -> Any?,
    val width: s.k_2,
    val height: g0.Z_2,
    val label: Boolean,
    val placeholder: Int,
    val maxLines: Int,
    val keyboardOptions: N0.m_2,
    val textStyle: A.s0_2,
    val isFavoriteTemplate: Boolean,
    val singleLine: Boolean,
    val content: V.a_2,
    val changedFlags: Int,
    val defaultFlags: Int,
) : (N.p_2, Int) -> Unit {

    override fun invoke(composer: N.p_2, changed: Int) {
        // changedFlags gets its lowest bit set before both flag values pass through N.d_2.d0; e.g.
        // changedFlags 6 becomes 7.
        A.q0_2.d(
            selection,
            onValueChange,
            modifier,
            lineHeight,
            verticalArrangement,
            shape,
            width,
            height,
            label,
            placeholder,
            maxLines,
            keyboardOptions,
            textStyle,
            isFavoriteTemplate,
            singleLine,
            content,
            composer,
            N.d_2.d0(changedFlags or 1),
            N.d_2.d0(defaultFlags)
        )
    }
}
