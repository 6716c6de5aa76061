/*
 * Calls annotatedText again with the captured arguments and the given composer. It passes N.d_2.d0
 * of modifierFlags with bit 1 set, ignores the second argument and returns Unit.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class TextLayoutLambda(
    val layoutProvider: H0.g_2,
    val textStyle: Z.q_2,
    val state: H0.O_2,
    val keyboardController: J.J_2,
    val minLines: Int,
    val singleLine: Boolean,
    val maxLines: Int,
    val imeAction: Int,
    val visualTransformation: n3.t_2,
    val modifierFlags: Int
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, flags: Any?): Any? {
        annotatedText(
            layoutProvider,
            textStyle,
            state,
            keyboardController,
            minLines,
            singleLine,
            maxLines,
            imeAction,
            visualTransformation,
            composer as N.p_2,
            N.d_2.d0(modifierFlags or 1)
        )
        return Unit
    }
}
