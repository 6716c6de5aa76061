/*
 * Holds the per-request state for one article request. The constructor fixes the request id,
 * binding, sequence and article, while the nullable fields are filled in later; for example,
 * copyTripCoroutine sets attempt.
 */
package app.zalvera

import android.graphics.Bitmap
import app.coroutines.LaunchedJob
import app.webview.Binding
import app.webview.SessionIdentity
import com.ixtanor.core.shared.XpAnalyticsAttempt
import com.ixtanor.core.shared.XpArticleReading
import com.ixtanor.core.shared.XpArticleSource
import dalvorix.PageTracker

internal class ArticleDraft(
    val requestId: String,
    val document: Binding,
    val sequence: Long,
    val article: XpArticleReading,
    var identity: SessionIdentity,
    val progress: JalvenorLogger
) {
    var attempt: XpAnalyticsAttempt? = null
    var job: LaunchedJob? = null
    var adapter: PageTracker? = null
    var revision: Long? = null
    var flagged = false
    var preview: Bitmap? = null
    var ready = false
    var creating = false
    var pendingAttempt: LaunchedJob? = null
    val source: XpArticleSource = article.source.copy()
    val rowVersion = article.rowVersion
}
