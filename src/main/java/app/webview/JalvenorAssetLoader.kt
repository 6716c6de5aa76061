/*
 * Serves files from the app's 739 asset folder. dispatcher opens one file by relative name,
 * lazyRouter lists the folder once on first use, and router maps the /739/ prefix to a PathHandler
 * for this loader.
 */
package app.webview

import android.content.Context
import app.core.StateAccessor
import app.zalvera.ArticleFeedViewModel
import app.util.PathEntry
import webview.compat.WebAssetRoot

class JalvenorAssetLoader(
    val context: Context,
    val config: StateAccessor,
    val sourceProvider: ArticleFeedViewModel
) {
    val dispatcher = { relative: String -> context.assets.open("739/$relative") }
    val lazyRouter = lazy { context.assets.list("739").orEmpty().toSet() }
    val router =
        listOf(PathEntry("/739/", PathHandler(this))).map { entry ->
            WebAssetRoot(entry.first, entry.second)
        }
}

/** The handler of the "/739/" prefix: its files are served by the loader. */
class PathHandler(val loader: JalvenorAssetLoader)
