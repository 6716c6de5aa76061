/*
 * Loads one article asset and records the outcome in owner.assetStates under requestId, as "ready"
 * or "unavailable", then calls notifyState. Both outcomes are dropped if the session sequence
 * changed or owner.article is no longer this exact reading object.
 */
package app.zalvera

import app.elnotra.ArticleAssetCache
import app.elnotra.ArticleResource
import com.ixtanor.core.shared.XpArticleReading
import com.ixtanor.core.shared.XpArticleSource
import java.util.concurrent.CancellationException

internal suspend fun readyStateCheck(
    store: ArticleAssetCache,
    source: XpArticleSource,
    reading: XpArticleReading,
    requestId: String,
    owner: ArticleFeedViewModel,
    sequence: Long
) {
    try {
        store.loadAsset(
            ArticleResource(
                false,
                source.copy(),
                reading.revision,
                requestId
            ),
            true
        )
        if (!owner.isCurrentSession(sequence) || owner.article !== reading) return
        owner.assetStates = owner.assetStates + (requestId to "ready")
        owner.notifyState()
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        if (!owner.isCurrentSession(sequence) || owner.article !== reading) return
        owner.assetStates = owner.assetStates + (requestId to "unavailable")
        owner.notifyState()
    }
}
