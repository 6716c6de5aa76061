/*
 * Passes an article read request, with its source, id and document nonce, straight to the client
 * held by the given view model.
 */
package app.zalvera

import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.XpArticleSource

internal class ReadJalvenorArticleAction(
    private val clientHolder: PlanViewModel
) {
    suspend operator fun invoke(
        source: XpArticleSource,
        articleId: Long,
        documentNonce: String
    ) = clientHolder.client.readJalvenorArticleAsset(source, articleId, documentNonce)
}
