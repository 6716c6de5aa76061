package app.expense.ui

import android.content.Context
import androidx.compose.runtime.State
import app.trip.ui2.PlanViewModel
import app.webview.Binding
import app.webview.GrantManager
import app.zalvera.ArticleFeedViewModel
import app.zalvera.LambdaDispatcher
import app.zalvera.PersonalFeedChecker
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.ixtanor.core.shared.XpArticleSource
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Answers the reader page's calls (a message that ArticleWebController has checked): the article
 * list of a tab, one article, "make the same trip", sign-in, leaving the article and the
 * directory's visibility. What the page is to show then reaches it through the feed's state.
 */
class ArticleLambda(
    val model: ArticleFeedViewModel,
    val policy: GrantManager,
    val session: PlanViewModel,
    val context: Context,
    val hostRef: Ref.ObjectRef<*>,
    val path: String?,
    val onClose: State<(() -> Unit)?>,
) : (Binding, JSONObject, (JSONObject) -> Unit) -> Unit {
    override fun invoke(document: Binding, message: JSONObject, reply: (JSONObject) -> Unit) {
        model.attach(session, policy, document, LambdaDispatcher(hostRef, document, model))
        val params = message.getJSONObject("params")
        val requestId = message.getString("requestId")
        when (message.getString("method")) {
            "listArticles" -> {
                val tab = params.optString("tab", model.currentSourceKind())
                if (tab in listOf("official", "personal")) model.openFeed(tab, params.optLong("cursor", 0L).coerceAtLeast(0L), 20, null)
            }
            "selectArticle" -> {
                val source = params.optJSONObject("source") ?: return
                val kind = source.optString("kind")
                val id = source.optString("id")
                if (kind !in listOf("official", "personal") || id.isEmpty()) return
                model.openArticle(XpArticleSource().apply { this.kind = if (kind == "official") 1 else 2; this.id = id })
            }
            "requestTravel" -> model.requestTravel(document, requestId)
            "requestLogin" -> if (session.offerShare("personal", requestId, document.nonce)) {
                session.pendingNonce = document.nonce
                // Once signed in from the sheet, the reader's guest session is upgraded and my articles open.
                model.viewModelScope.launch { PersonalFeedChecker(model, document, session).check() }
            }
            "close" -> if (model.page == "article") model.openFeed(model.currentSourceKind(), 0L, 20, null) else onClose.value?.invoke()
            "directoryPresentation" -> model.directoryActive.value = params.optBoolean("active")
            // The page has shown a state: nothing new to send.
            "presentationObserved" -> {
                if (model.pendingDelivery?.requestId == params.optString("requestId")) model.pendingDelivery = null
                return
            }
        }
        model.notifyState()
    }
}
