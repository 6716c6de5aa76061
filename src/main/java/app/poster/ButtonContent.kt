/*
 * Renders one of three string-resource labels as Material 3 Text, chosen by an integer variant;
 * the companion keeps one shared instance per variant.
 */
package app.poster

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class ButtonContent(private val variant: Int) {

    @Composable
    operator fun invoke() {
        // Any variant other than 0 or 1 shows btn_share.
        when (variant) {
            0 -> Text(stringResource(R.string.btn_save))
            1 -> Text(stringResource(R.string.btn_name))
            else -> Text(stringResource(R.string.btn_share))
        }
    }

    companion object {
        val primaryTextButton: ButtonContent = ButtonContent(0)
        val secondaryTextButton: ButtonContent = ButtonContent(1)
        val brandActionButton: ButtonContent = ButtonContent(2)
    }
}
