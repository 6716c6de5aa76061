/*
 * Provides four button label bodies behind one Function3 invoke, with kind choosing which string
 * resource is passed to Text. The companion holds one shared instance for each kind from 0 to 3,
 * so callers hand these objects over as button content. invoke ignores the button scope, takes the
 * composer from the second argument and the changed flags from the third, and always returns Unit.
 */
package app.trip.ui2

import app.trip.ui.Text
import app.ui.callbacks.Composer
import app.ui.res.AppResources
import kotlin.jvm.internal.Lambda

/** Merged button label lambdas; [kind] selects the label. */
class ButtonLabelLambda(arity: Int, val kind: Int) :
    Lambda<Any?>(arity),
    Function3<Any?, Any?, Any?, Any?> {
    /**
     * Every branch casts first to Composer and second to Number, so other argument types throw
     * ClassCastException; any kind above 2 falls to the else label.
     */
    override fun invoke(
        buttonScope: Any?,
        first: Any?,
        second: Any?,
    ): Any? {
        when (kind) {
            0 -> {
                val composer: Composer = first as Composer
                // With flags 16 the mask gives 16, and if B() is also true, Q() is called and Text
                // is skipped; with flags 17 the mask gives 17, so Text is always called.
                if (((second as Number).toInt() and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    Text(
                        AppResources.string(2131624848, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070,
                    )
                }
            }

            1 -> {
                val composer: Composer = first as Composer
                if (((second as Number).toInt() and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    Text(
                        AppResources.string(2131624856, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070,
                    )
                }
            }

            2 -> {
                val composer: Composer = first as Composer
                if (((second as Number).toInt() and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    Text(
                        AppResources.string(2131624481, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070,
                    )
                }
            }

            else -> {
                val composer: Composer = first as Composer
                if (((second as Number).toInt() and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    Text(
                        AppResources.string(2131624476, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070,
                    )
                }
            }
        }
        return Unit
    }

    companion object {
        val outlinedButtonSlot = ButtonLabelLambda(3, 0)
        val brandButtonSlot = ButtonLabelLambda(3, 1)
        val textButtonSlot = ButtonLabelLambda(3, 2)
        val defaultTextSlot = ButtonLabelLambda(3, 3)
    }
}
