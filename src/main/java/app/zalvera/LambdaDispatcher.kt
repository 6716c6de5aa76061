/*
 * Turns a reader state snapshot into JSON for a web bridge and accepts the bridge's reply. Variant
 * 1 serializes the snapshot and sends it through the controller held in a reference, passing along
 * a variant 0 instance that captures the same binding and snapshot. Variant 0 later receives a
 * request id and records a pending delivery on the view model only if nothing has changed since
 * the snapshot was taken. Any other variant throws.
 */
package app.zalvera

import account.session.WebUtils
import app.webview.Binding
import app.webview.BridgeWebController
import com.ixtanor.core.shared.XpArticleListItem
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/** Shared body of several one-argument lambdas; [variant] selects which body runs on the captured values. */
class LambdaDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val variant: Int,
) : Function1<Any?, Any?> {

    /**
     * Reorders the arguments so the view model is first, the binding second and the reference
     * third, selecting variant 1.
     */
    constructor(retained: Ref.ObjectRef<*>, document: Binding, viewModel: ArticleFeedViewModel) :
        this(viewModel, document, retained, 1)

    override fun invoke(p1: Any?): Any? {
        return when (variant) {
            0 -> {
                val requestId = p1 as String
                val sequence = second as Binding
                val _adapter = first as ArticleFeedViewModel
                val snapshot = third as LocalState
                // Every check must hold or the reply is silently dropped: the same binding object,
                // a current sequence, the same article instance, matching tab and status, and a
                // request id accepted by WebUtils.isSafeIdentifier.
                if (_adapter.currentSession === sequence && _adapter.isCurrentSession(snapshot.sequence) && snapshot.article === _adapter.article && snapshot.tab == _adapter.currentSourceKind() && snapshot.status == _adapter.loadState && WebUtils.isSafeIdentifier(requestId)) {
                    _adapter.pendingDelivery = LocalDelivery(sequence, requestId, snapshot, _adapter.currentSessionKey(), _adapter.activeAttempt, snapshot.article?.source?.copy(), snapshot.article?.revision)
                }
                Unit
            }
            1 -> {
                val snapshot = p1 as LocalState
                // The reference must be filled before this runs; a null element throws
                // UninitializedPropertyAccessException.
                val element = ((third as Ref.ObjectRef<*>).element
                    ?: throw UninitializedPropertyAccessException("lateinit property retained has not been initialized")) as BridgeWebController
                val _adapter = first as ArticleFeedViewModel
                val identity = snapshot.identity
                // Null when the snapshot has no article, and then sent as JSON null; templateKind
                // 2 and 3 become GUIDE and QUOTE, and any other value becomes COMPANION.
                val article = snapshot.article?.let { current ->
                    JSONObject().put("source", JSONObject().put("kind", current.source.kindName).put("id", current.source.id)).put("articleId", current.articleId).put("revision", current.revision).put("title", current.title).put("rowVersion", current.rowVersion ?: JSONObject.NULL).put("etag", current.etag ?: JSONObject.NULL).put("fetchedAtMs", current.fetchedAtMs).put("renderJson", current.renderJson).put("assetIds", JSONArray(current.assetIds.toList())).put("templateKind", when (current.templateKind) {
                        2 -> "GUIDE"
                        3 -> "QUOTE"
                        else -> "COMPANION"
                    }).put("publication", current.publication?.let { publication -> JSONObject().put("official", publication.official).put("publisherLabel", publication.publisherLabel).put("declarationVersion", publication.declarationVersion).put("copyrightNotice", publication.copyrightNotice) } ?: JSONObject.NULL).also { bridge ->
                        if ((current.source.kindName == "official" && current.publication?.official == true) || (current.source.kindName == "personal" && identity == "member")) {
                            // Localized strings are attached only for an official source with an
                            // official publication, or for a personal source read by a member;
                            // text that fails to parse as JSON is left out.
                            current.localizedStringsJson?.let { json ->
                                runCatching {
                                    JSONObject(json)
                                }.getOrNull()?.let { strings ->
                                    bridge.put("localizedStrings", strings)
                                }
                            }
                        }
                    }
                }
                // Each list entry must be an XpArticleListItem; articleStatus 1 to 3 become
                // ACTIVE, SUSPENDED and DELETED, and anything else becomes JSON null.
                val state = JSONObject().put("identity", identity).put("status", snapshot.status).put("tab", snapshot.tab).put("page", snapshot.page).put("readOnly", snapshot.readOnly).put("articles", JSONArray(snapshot.articles.map { summary -> summary as XpArticleListItem; JSONObject().put("source", JSONObject().put("kind", summary.source.kindName).put("id", summary.source.id)).put("title", summary.title).put("cover", summary.cover?.let { cover -> JSONObject().put("revision", cover.revision).put("assetId", cover.assetId) } ?: JSONObject.NULL).put("articleStatus", when (summary.articleStatus) {
                    1 -> "ACTIVE"
                    2 -> "SUSPENDED"
                    3 -> "DELETED"
                    else -> null
                } ?: JSONObject.NULL).put("unavailable", summary.unavailable) })).put("article", article ?: JSONObject.NULL).put("resources", JSONArray(snapshot.resources.entries.map { (assetId, status) -> JSONObject().put("assetId", assetId).put("status", status) })).put("nextPage", snapshot.next?.let { next -> JSONObject().put("size", next.pageSize).apply {
                    // Size is always sent; cursor and page are added only when present, with the
                    // page widened to a long.
                    next.nextCursor?.let { cursor -> put("cursor", cursor) }
                    next.nextPage?.let { page -> put("page", page.toLong()) }
                } } ?: JSONObject.NULL)
                val sequence = second as Binding
                element.sendReadingState(sequence, state, LambdaDispatcher(_adapter, sequence, snapshot, 0))
                Unit
            }
            else -> throw IllegalStateException("LambdaDispatcher variant " + variant + " is in the pending part")
        }
    }
}
