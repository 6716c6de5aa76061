/*
 * Wraps an article introduction, its preview mode and a mode-switch callback into a composable
 * lambda that renders them through renderArticleIntroduction.
 */
package app.jalvenor

import app.ledger.ui2.renderArticleIntroduction
import com.ixtanor.core.shared.XpArticleIntroduction
import androidx.compose.runtime.Composable

internal class ArticleIntroductionLambda(
    private val intro: XpArticleIntroduction,
    private val sheet: PreviewMode,
    private val onSwitch: (PreviewMode) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        renderArticleIntroduction(intro, sheet, onSwitch)
    }
}
