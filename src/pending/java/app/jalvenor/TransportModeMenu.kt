/*
 * Builds the body of a dropdown menu. A fixed list pairs each label with its transport mode code,
 * and the loop turns each pair into one menu item. Each item gets the current selected mode, its
 * own code, the day, the theme and the listener.
 */
package app.jalvenor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.ixtanor.core.shared.TransportMode
import com.ixtanor.core.shared.XpCanvasDay

/**
 * Dropdown content offering one item each for walking, transit and driving.
 */
internal class TransportModeMenu(
    private val day: XpCanvasDay,
    private val selectedMode: Int,
    private val theme: N.b0_2,
    private val listener: CanvasDetailViewModel,
) : Function3<ColumnScope, Composer, Int, Unit> {

            override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
                // 0x51 keeps bits 0, 4 and 6 of changed, and only a result of 16 (bit 4 alone)
                // lets the body be skipped. Even then it is skipped only when the composer reports
                // skipping, in which case the group is closed and nothing is rebuilt.
                if ((changed and 0x51 == 16)) {
                    if ((composer.skipping)) {
                        composer.skipToGroupEnd()
                        return
                    }
                }

                // The order of this list sets the order of the items in the menu.
                val options =
                    listOf(
                        Pair(
                            g4.b_2.i0(2131624817, composer),
                            TransportMode.WALK.code,
                        ),
                        Pair(
                            g4.b_2.i0(2131624812, composer),
                            TransportMode.TRANSIT.code,
                        ),
                        Pair(
                            g4.b_2.i0(2131624762, composer),
                            TransportMode.DRIVE.code,
                        ),
                    )

                for (option in options) {
                    val label = option.first
                    // The code goes through Number and becomes an Int, the same type as
                    // selectedMode.
                    val code = (option.second as Number).toInt()

                    val menuLabelContent =
                        V.b_2.c(
                            1640736995,
                            composer,
                            MenuLabel(9,
                                label,
                            ),
                        )

                    // Each item gets its own ClampedOffsetSpec holding both selectedMode and this
                    // option's code, so every item sees the current selection.
                    J.q_2.b(
                        menuLabelContent,
                        ClampedOffsetSpec(
                            selectedMode,
                            code,
                            1,
                            day,
                            theme,
                            listener,
                        ),
                        null,
                        false,
                        null,
                        null,
                        composer,
                        6,
                        0x1fc,
                    )
                }
            }
}
