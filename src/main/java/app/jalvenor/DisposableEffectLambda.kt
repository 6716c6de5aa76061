/*
 * Builds the start half of a Compose DisposableEffect for one of four pages chosen by variant.
 * Invoking it records the page entry, logs a feature use for variants 1 and 2, and returns a
 * MenuNavigator built from the same tracker and a page index.
 */
package app.jalvenor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import dalvorix.PageTracker

// Marks a page as entered when the effect starts; the returned result handles leaving it.
class DalvoRixEffect(
    private val pageTracker: PageTracker?,
    private val variant: Int
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        when (variant) {
            0 -> {
                // With a null tracker nothing is recorded, but a MenuNavigator is still returned.
                pageTracker?.pushPage("canvas_workspace")
                MenuNavigator(pageTracker, 0)
            }
            1 -> {
                pageTracker?.pushPage("miniprogram_collaboration")
                pageTracker?.trackFeatureUse("collaboration.cobuild_tab", 1, "miniprogram_collaboration")
                MenuNavigator(pageTracker, 1)
            }
            2 -> {
                pageTracker?.pushPage("miniprogram_expense")
                pageTracker?.trackFeatureUse("expense.ledger_view", 1, "miniprogram_expense")
                MenuNavigator(pageTracker, 2)
            }
            else -> {
                pageTracker?.pushPage("miniprogram_me")
                // Variants 0 to 2 pass their own index; any other value, e.g. 7, lands here and
                // passes index 3.
                MenuNavigator(pageTracker, 3)
            }
        }
}

