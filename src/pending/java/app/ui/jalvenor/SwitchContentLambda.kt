/*
 * Renders stringKey as optional text, subtitle text or markdown, chosen by kind.
 */
package app.ui.jalvenor

import androidx.compose.runtime.Composable
import app.ledger.ui2.MarkdownText
import app.ledger.ui2.renderOptionalText
import app.jalvenor.ui.subtitleText

private class SwitchContentLambda(
    @Suppress("RedundantVisibilityModifier")
    internal val kind: Int,
    @Suppress("RedundantVisibilityModifier")
    internal val stringKey: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // 0 is optional text and 1 is subtitle text. Any other kind falls back to markdown.
        when (kind) {
            0 -> renderOptionalText(text = stringKey)
            1 -> subtitleText(text = stringKey)
            else -> MarkdownText(text = stringKey)
        }
    }
}
