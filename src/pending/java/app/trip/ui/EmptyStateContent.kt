/*
 * Lays out a top app bar when composed, applying window-inset padding, clipping and a height cap
 * to the bar's modifier. It passes the title, icons and actions, with their colours taken from
 * TopBarColors, to TopAppBarLayout. An AppBarScrollOffset is remembered across recompositions and
 * passed along with them.
 */
package app.trip.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

class EmptyStateContent(
    val windowInsets: WindowInsets,
    val maxHeight: Dp,
    val colors: TopBarColors,
    val title: ComposableLambda,
    val titleTextStyle: TextStyle,
    val navigationIcon: ComposableLambda,
    val actions: ComposableLambda,
) : (Composer, Int) -> Unit {

    override fun invoke(p1: Composer, p2: Int) {
        // When the low two bits of p2 equal 2 and the composer may skip, nothing is emitted again.
        if (p2 and 3 == 2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            // The height cap applies inside the inset padding. For example, with maxHeight at
            // 64.dp and a 24.dp top inset, the bar can reach 88.dp.
            val barModifier = Modifier.windowInsetsPadding(windowInsets).clipToBounds().heightIn(max = maxHeight)
            // changed(null) is true only on first composition, since the stored value stays null.
            // The offset is therefore created once and then reused from the slot.
            val nullChanged = p1.changed(null)
            var scrollOffset = p1.rememberedValue()
            if (nullChanged || scrollOffset === Composer.Empty) {
                scrollOffset = AppBarScrollOffset()
                p1.updateRememberedValue(scrollOffset)
            }
            val barColors = colors
            TopAppBarLayout(
                barModifier,
                scrollOffset as AppBarScrollOffset,
                barColors.navigationIconColor,
                barColors.titleColor,
                barColors.actionIconColor,
                title,
                titleTextStyle,
                Arrangement.Center,
                Arrangement.Start,
                navigationIcon,
                actions,
                p1,
                113246208,
                3126,
            )
        }
    }
}
