package app.jalvenor

import app.ledger.ui2.renderArticleIntroduction
import app.ui.callbacks.SwitchLambda
import com.ixtanor.core.shared.XpArticleIntroduction
import androidx.compose.runtime.Composable

/**
 * Composable lambda that renders the article introduction with the given sheet and switch
 * callback.
 */
private class ArticleIntroductionLambda(
    private val intro: XpArticleIntroduction,
    private val sheet: SheetState,
    private val onSwitch: SwitchLambda,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        renderArticleIntroduction(intro, sheet, onSwitch)
    }
}
