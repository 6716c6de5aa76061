/*
 * Draws a button's label inside the caller's row. The content is chosen by an integer variant code
 * held in shared companion instances; one variant adds an arrow icon.
 */
package app.canvas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R

/**
 * The variant code picks the branch in invoke. Codes 0 to 7 each have their own content. Any other
 * code, including the 8 used by TEXT_SECONDARY, falls through to the cancel text.
 */
class ButtonVariantContent(private val variant: Int) {

    companion object {
        val OUTLINED_PRIMARY = ButtonVariantContent(0)
        val OUTLINED_SECONDARY = ButtonVariantContent(1)
        val BRAND_PRIMARY = ButtonVariantContent(2)
        val TEXT_PRIMARY = ButtonVariantContent(3)
        val BRAND_ARROW = ButtonVariantContent(4)
        val BRAND_SECONDARY = ButtonVariantContent(5)
        val BRAND_TERTIARY = ButtonVariantContent(6)
        val BRAND_QUATERNARY = ButtonVariantContent(7)
        val TEXT_SECONDARY = ButtonVariantContent(8)
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        when (variant) {
            0 -> {
                Text(stringResource(R.string.common_add_to_existing_jalvenor))
            }
            1 -> {
                Text(stringResource(R.string.common_open_newest_jalvenor))
            }
            2 -> {
                Text(stringResource(R.string.common_create_new_jalvenor))
            }
            3 -> {
                Text(stringResource(R.string.common_cancel))
            }
            // Variant 4 is the only one with a 16sp labelLarge style and a trailing arrow. The 6dp
            // spacer separates the text from the 18dp icon. The icon has a null content
            // description, so only the text describes the button.
            4 -> {
                Text(
                    stringResource(R.string.jalvenor_view_latest),
                    style = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp)
                )
                Spacer(Modifier.width(6.dp))
                Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.size(18.dp))
            }
            // Variant 5 shows the same string as variant 4, but in the default text style and with
            // no icon.
            5 -> {
                Text(stringResource(R.string.jalvenor_view_latest))
            }
            6 -> {
                Text(stringResource(R.string.bookmark_add_btn))
            }
            7 -> {
                Text(stringResource(R.string.map_navigation_back_home))
            }
            else -> {
                Text(stringResource(R.string.common_cancel))
            }
        }
    }
}
