/*
 * Suspends while the article cache loads one resource, passing true.
 */
package app.webview

import app.elnotra.ArticleAssetCache
import app.elnotra.ArticleResource

internal suspend fun loadResource(
    cache: ArticleAssetCache,
    resource: ArticleResource
) = cache.loadAsset(resource, true)
