package app.webview

import android.content.Context
import app.bridge.ActionDispatcher
import app.core.StateAccessor
import app.poster.ComposeFactories
import app.jalvenor.DateTodayAction
import app.ui.DelegatingAction
import app.util.PathEntry
import webview.compat.BitArrayBuilder
import webview.compat.WebAssetRoot

class JalvenorAssetLoader(
    val context: Context,
    val config: StateAccessor,
    val sourceProvider: DateTodayAction
) {
    val dispatcher = ActionDispatcher(context, 1)
    val lazyRouter = ComposeFactories.createLazy(DelegatingAction(23, this))
    /**
     * Only the "/739/" prefix is routed, matching the only path isAllowedUrl accepts on the
     * app-assets origin.
     */
    val router = BitArrayBuilder(
        listOf(PathEntry("/739/", PathHandler(this))).map { entry ->
            WebAssetRoot(entry.first, entry.second)
        }
    )
}
