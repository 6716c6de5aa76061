package app.jalvenor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Button label content. Variant 0 shows [label] as is; otherwise a non-blank [label] is
 * formatted into a string resource, and a blank one falls back to a fixed string resource.
 */
@Composable
private fun ActionButtonContent(variant: Int, label: String) {
    // A whitespace-only label counts as blank and gets the fallback resource, except in variant 0.
    when (variant) {
        0 -> Text(label)
        else -> Text(
            label.takeIf(String::isNotBlank)?.let { stringResource(2131624536, it) }
                ?: stringResource(2131624503),
        )
    }
}
