/*
 * Immutable value grouping an article source with its listCover flag, revision and assetId.
 */
package app.elnotra

import com.ixtanor.core.shared.XpArticleSource

data class ArticleResource(
    val listCover: Boolean,
    val source: XpArticleSource,
    val revision: Long,
    val assetId: String,
)
