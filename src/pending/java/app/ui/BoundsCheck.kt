/*
 * Reports whether a scroller can move further: kind 0 backward, any other kind forward.
 */
package app.ui

class BoundsCheck(val owner: ScrollerPosition, val kind: Int) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return if (this.kind == 0) {
            owner.scrollState.floatValue > 0.0f
        } else {
            // With scroll 0 and max 300 this is true, while kind 0 gives false.
            owner.scrollState.floatValue < owner.maxScrollState.floatValue
        }
    }
}
