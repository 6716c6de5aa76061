/*
 * Collects the bootstrap flow into a NetworkChangeListener built from these arguments, and stays
 * suspended until the collecting coroutine is cancelled.
 */
package account.session

import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import kotlinx.coroutines.flow.SharedFlow

internal suspend fun bootstrapCoroutine(
    bootstrapRoutine: SharedFlow<Any?>,
    state: NetworkSessionState,
    view: WebView,
    session: AccountDocument,
    url: String,
    isMainFrame: Boolean,
    replyProxy: JavaScriptReplyProxy,
) {
    bootstrapRoutine.collect(NetworkChangeListener(state, view, session, url, isMainFrame, replyProxy))
}
