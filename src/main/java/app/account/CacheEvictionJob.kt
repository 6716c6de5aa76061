/*
 * Evicts a session's cached document once its guard rejects the document's own origin check,
 * cancelling pending requests and resetting the shared state held by NetworkSessionState.
 */
package app.account

import account.session.NetworkSessionState

// 当前文档未通过校验时：保留仍与当前授权匹配的请求，取消其余请求并重置状态；没有文档时不做任何事。
class CacheEvictionJob(private val cache: NetworkSessionState) {
    suspend fun clear() {
        val document = cache.currentDocument ?: return
        val guard = cache.guard
        if (guard.isAllowedRequest(document, document.documentId, guard.baseOrigin, true, true)) return

        val pending = cache.jobs
        val flow = cache.accountFlow
        // A request is kept only when an active grant exists and matches it by document identity
        // and request id; this set is taken before the grant is marked cancelled.
        val current = pending.filter { (_, value) ->
            val (requestDocument, request) = value
            val grant = flow.grant
            grant != null && grant.active && grant.document === requestDocument && grant.requestId == request.requestId
        }.keys.toSet()
        flow.grant?.cancelled = true
        flow.channel.current = null
        pending.keys.toList().filter { it !in current }.forEach { it.cancel() }
        cache.clear()
    }
}
