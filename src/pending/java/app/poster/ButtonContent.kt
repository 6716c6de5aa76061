package app.poster

import J.k5
import N.p_2
import app.obnerex.b_2
import t.o0_2

/**
 * Stateless apart from variant, so the three shared instances below can be reused. Variant 0 shows
 * the save label, 1 the name label, and any other value the share label.
 */
class ButtonContent(private val variant: Int) : Function3<o0_2, p_2, Int, Unit> {

    override fun invoke(scope: o0_2, composer: p_2, changed: Int) {
        // Nothing changed and the composer may skip: jump to the end of the group
        if ((changed and 0x51) == 16 && composer.B()) {
            composer.Q()
        } else {
            // The else branch catches every variant other than 0 and 1, not just 2.
            when (variant) {
                0 -> k5.b(b_2.i0(R.string.btn_save, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
                1 -> k5.b(b_2.i0(R.string.btn_name, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
                else -> k5.b(b_2.i0(R.string.btn_share, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
            }
        }
    }

    companion object {
        val primaryTextButton: ButtonContent = ButtonContent(0)
        val secondaryTextButton: ButtonContent = ButtonContent(1)
        val brandActionButton: ButtonContent = ButtonContent(2)
    }
}
