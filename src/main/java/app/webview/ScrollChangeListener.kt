package app.webview

import android.view.View

class ScrollChangeListener(
    val controller: ArticleWebController,
) : View.OnScrollChangeListener {

    override fun onScrollChange(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (controller.activeSession != null || controller.pendingResult != null) return
        val target = controller.pendingId
        // Small moves around a programmatic scroll target do not count as user scrolling.
        if (target != null && kotlin.math.abs(scrollY - target) <= 2) return
        controller.pendingId = null
        controller.needsRefresh = true
    }
}
