/*
 * Calls plainText again with the captured arguments and the given composer. It passes N.d_2.d0 of
 * modifierFlags with bit 1 set and ignores the second argument.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class TextFieldLambda(
    val text: String,
    val textStyle: Z.q_2,
    val keyboardOptions: H0.O_2,
    val onValueChange: (Any?) -> Any?,
    val minLines: Int,
    val singleLine: Boolean,
    val maxLines: Int,
    val imeAction: Int,
    val modifierFlags: Int,
    val defaultFlags: Int
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, flags: Any?): Any? {
        plainText(
            text,
            textStyle,
            keyboardOptions,
            onValueChange,
            minLines,
            singleLine,
            maxLines,
            imeAction,
            composer as N.p_2,
            N.d_2.d0(modifierFlags or 1),
            defaultFlags,
        )
        return Unit
    }
}
