/*
 * Supplies the text for a button's row content by choosing a string resource from an integer
 * variant.
 */
package app.jalvenor

import android.content.res.Resources
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ButtonLabel(
    private val resources: Resources,
    // Selects which label the button shows.
    private val variant: Int,
) : Function1<RowScope, Unit> {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            when (variant) {
                0 -> resources.getString(R.string.jalvenor_edit)
                1 -> resources.getString(R.string.common_cancel)
                2 -> resources.getString(R.string.common_save)
                3 -> resources.getString(R.string.network_retry)
                4 -> resources.getString(R.string.jalvenor_add)
                5 -> resources.getString(R.string.search_action)
                else -> resources.getString(R.string.common_close)
            },
        )
    }
}
