/*
 * Renders one preview element picked by variant: either a titleMedium text or the ledger icon with
 * one of two content descriptions. The companion creates a single shared instance per variant, so
 * callers reuse these objects instead of building new ones.
 */
package app.ui.jalvenor

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.R
import app.ledger.ui2.ledgerIcon
import app.obnerex.JalvenorHelpers

private class PreviewLambda(
    @Suppress("RedundantVisibilityModifier")
    internal val variant: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Variant 0 is the title text and 1 is the icon labelled as selected. Every other value,
        // including 2, is the icon labelled for selecting an activity.
        when (variant) {
            0 -> Text(
                text = JalvenorHelpers.stringRes(resId = R.string.config_preview),
                style = MaterialTheme.typography.titleMedium,
            )
            1 -> Icon(
                imageVector = ledgerIcon(),
                contentDescription = JalvenorHelpers.stringRes(resId = R.string.lbl_selected),
            )
            else -> Icon(
                imageVector = ledgerIcon(),
                contentDescription = JalvenorHelpers.stringRes(resId = R.string.sub_select_activity),
            )
        }
    }
    /**
     * Each instance is created once, when the companion is first used, and is then shared by all
     * callers.
     */
    companion object {
        @Suppress("RedundantVisibilityModifier")
        public val previewDefault: PreviewLambda = PreviewLambda(    variant = 0,
)
        @Suppress("RedundantVisibilityModifier")
        public val previewSelected: PreviewLambda = PreviewLambda(    variant = 1,
)
        @Suppress("RedundantVisibilityModifier")
        public val previewEmpty: PreviewLambda = PreviewLambda(    variant = 2,
)
    }
}
