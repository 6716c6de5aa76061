package app.ui.jalvenor

import app.trip.ui2.UrlHandler

class ForwardStringResult(
    private val viewModel: JalvenorViewModel,
    private val urlHandler: UrlHandler,
) {
    /**
     * Waits for the shared copy from the view model and, when one is returned,
     * hands it to [urlHandler].
     */
    suspend fun forward() {
        // The caller is suspended until the copy arrives; a null result forwards nothing.
        val url: String? = viewModel.fetchSharedCopy()
        if (url != null) urlHandler(url)
    }
}
