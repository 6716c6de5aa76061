/*
 * Repeats one of five composable calls, chosen by mode, using values kept in five untyped fields
 * plus `$changed`. The three constructors fill those fields in different orders. The first fixes
 * mode 1; the other two take the mode from the caller, and the third puts its content lambda in
 * `$first` and its transition in `$second`. Each branch of invoke casts the fields back, so a mode
 * must be paired with the constructor and argument types its branch expects, or a cast throws
 * ClassCastException.
 */
package app.trip.ui

import app.jalvenor.J_2
import app.jalvenor.K_2
import app.jalvenor.L_2
import app.jalvenor.c3
import com.ixtanor.core.shared.XpCollab

// Shared restart lambda: the mode picks which composable is called again with the captured arguments
class MultiContentLambda : Function2<N.p_2, Int, Unit> {
    val mode: Int
    val `$first`: Any?
    val `$changed`: Int
    val `$second`: Any?
    val `$third`: Any?
    val `$fourth`: Any?
    val `$fifth`: Any?

    constructor(
        first: S2.d0_2,
        changed: Int,
        second: J_2,
        third: String,
        fourth: K_2,
        fifth: L_2,
        @Suppress("UNUSED_PARAMETER") defaults: Int
    ) {
        // Here `$changed` holds a plain argument for Z3.d_2.f rather than change flags, and the
        // defaults parameter is dropped.
        mode = 1
        `$first` = first
        `$changed` = changed
        `$second` = second
        `$third` = third
        `$fourth` = fourth
        `$fifth` = fifth
    }

    constructor(
        first: Any?,
        second: Any?,
        third: Function<*>,
        fourth: Function<*>,
        fifth: Function<*>,
        changed: Int,
        mode: Int
    ) {
        this.mode = mode
        `$first` = first
        `$second` = second
        `$third` = third
        `$fourth` = fourth
        `$fifth` = fifth
        `$changed` = changed
    }

    constructor(
        transition: n.l0_2,
        modifier: Z.q_2,
        fourth: Any?,
        fifth: Any?,
        content: V.a_2,
        changed: Int,
        mode: Int
    ) {
        // Content goes into `$first` so that modes 3 and 4 can pass it last, after the transition
        // and the modifier.
        this.mode = mode
        `$second` = transition
        `$third` = modifier
        `$fourth` = fourth
        `$fifth` = fifth
        `$first` = content
        `$changed` = changed
    }

    override fun invoke(composer: N.p_2, changed: Int) {
        when (mode) {
            0 -> {
                // Modes 0, 2, 3 and 4 derive their flags from `$changed` with its lowest bit set.
                // Mode 1 uses the fixed value 262665 instead.
                val flags = N.d_2.d0(`$changed` or 1)
                J.d2_2.b(
                    `$first` as V.a_2,
                    `$second` as V.a_2,
                    `$third` as V.a_2,
                    `$fourth` as V.a_2,
                    `$fifth` as V.a_2,
                    composer,
                    flags
                )
            }
            1 -> {
                val flags = N.d_2.d0(262665)
                Z3.d_2.f(
                    `$first` as S2.d0_2,
                    `$changed`,
                    `$second` as J_2,
                    `$third` as String,
                    `$fourth` as K_2,
                    `$fifth` as L_2,
                    composer,
                    flags
                )
            }
            2 -> {
                val flags = N.d_2.d0(`$changed` or 1)
                // Mode 2 reads `$second` as an XpCollab and `$third` as an A.j1_2, so it needs the
                // second constructor with those values.
                Z3.d_2.n(
                    `$first` as S2.d0_2,
                    `$second` as XpCollab,
                    `$third` as A.j1_2,
                    `$fourth` as c3,
                    `$fifth` as K_2,
                    composer,
                    flags
                )
            }
            3 -> {
                val flags = N.d_2.d0(`$changed` or 1)
                // Mode 3 reads the third constructor's slots as m.H and m.I_2, while mode 4 below
                // reads the same slots as n.B_2 and m.d_2.
                androidx.compose.animation.a_2.c(
                    `$second` as n.l0_2,
                    `$third` as Z.q_2,
                    `$fourth` as m.H,
                    `$fifth` as m.I_2,
                    `$first` as V.a_2,
                    composer,
                    flags
                )
            }
            else -> {
                val flags = N.d_2.d0(`$changed` or 1)
                Y0.a_2.b(
                    `$second` as n.l0_2,
                    `$third` as Z.q_2,
                    `$fourth` as n.B_2,
                    `$fifth` as m.d_2,
                    `$first` as V.a_2,
                    composer,
                    flags
                )
            }
        }
    }
}
