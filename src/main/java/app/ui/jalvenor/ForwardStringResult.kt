package app.ui.jalvenor

import kotlinx.coroutines.CoroutineScope

internal class ForwardStringResult(
    private val viewModel: JalvenorViewModel,
    private val urlHandler: (String) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Waits for the shared copy from the view model and, when one is returned,
     * hands it to [urlHandler].
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The caller is suspended until the copy arrives; a null result forwards nothing.
        val url: String? = viewModel.fetchSharedCopy()
        if (url != null) urlHandler(url)
    }
}
