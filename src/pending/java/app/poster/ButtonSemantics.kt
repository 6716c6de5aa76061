package app.poster

import F0.k_2
import F0.s_2

/**
 * Stateless, so the one shared instance below is enough.
 */
class ButtonSemantics : Function1<k_2, Unit> {
    override fun invoke(semantics: k_2) {
        // Sets s_2.r with Unit as its only value.
        semantics.i(s_2.r, Unit)
    }

    companion object {
        val instance: ButtonSemantics = ButtonSemantics()
    }
}
