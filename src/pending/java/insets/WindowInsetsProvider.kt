/*
 * Reads the insets of the current window metrics from the window manager and wraps them in a
 * LoadRequest.
 */
package insets

import android.content.Context
import android.view.WindowManager
import compat.LoadRequest

internal object WindowInsetsProvider {
    fun getWindowInsets2(context: Context): LoadRequest {
        val wm = context.getSystemService(WindowManager::class.java)
        val windowInsets = wm.currentWindowMetrics.windowInsets
        return LoadRequest.fromWindowInsets(null, windowInsets)
    }
}
