package account.session

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException

/**
 * Serves the account pages' requests through the core: "bootstrapSession" gives the page the web
 * access session (and subscribes its document to the session's changes), "verifyEmailBind" binds
 * the e-mail of the bind link the page was opened at, "close" leaves the host. Every request but
 * the bootstrap must carry its document's nonce.
 */
internal class AccountFlow(
    private val client: CoreClientApi,
    private val onSessionChange: suspend () -> Unit,
    private val close: () -> Unit,
) {
    /** The request whose core call changes the account, while it runs. */
    var grant: DocumentRequest? = null

    /** The document that is told of the session's changes, once it bootstrapped. */
    val channel = SessionChannel()

    suspend fun handle(
        document: AccountDocument,
        request: AccountRequest,
        content: WebContentAdapter,
        origin: String,
        isMainFrame: Boolean,
    ): AccountResult {
        if (request.method != "bootstrapSession" && request.documentNonce != document.documentNonce) {
            return AccountResult(name = "STALE_DOCUMENT")
        }
        return try {
            when (request.method) {
                "bootstrapSession" -> {
                    val access = client.webAccessSession(true)
                    // The core drops the shell's session with this op: it is read again before the reply.
                    onSessionChange()
                    channel.current = document
                    AccountResult(
                        extras = mapOf(
                            "userId" to access.userId,
                            "accessToken" to access.accessToken,
                            "generation" to access.generation,
                            "authenticated" to access.authenticated,
                        ),
                    )
                }
                "verifyEmailBind" -> {
                    // The token is the one of the link the document was opened at, never one the page names.
                    val token = content.url?.let(WebUtils::parseUriOrNull)?.rawQuery?.removePrefix("token=")
                        ?.takeIf { document.documentId == content.url }
                        ?: return AccountResult(name = "BIND_TOKEN_INVALID")
                    val served = DocumentRequest(document, request.requestId, content.url).also { grant = it }
                    try {
                        val binding = client.verifyEmailBind(token)
                        onSessionChange()
                        AccountResult(extras = mapOf("hasEmail" to binding.hasEmail, "hasWechat" to binding.hasWechat), isVerified = true)
                    } finally {
                        served.active = false
                        if (grant === served) grant = null
                    }
                }
                "close" -> {
                    close()
                    AccountResult()
                }
                else -> AccountResult(name = "METHOD_UNKNOWN")
            }
        } catch (e: CoreException) {
            AccountResult(name = e.stableCode ?: e.category.name, message = e.displayMessage)
        }
    }
}

/** Which document receives the session's changes. */
internal class SessionChannel {
    var current: AccountDocument? = null
}

/**
 * A request's outcome: an error [name] with an optional [message], or the [extras] of a result.
 * A verified result changed the account and is answered even after the session moved on.
 */
internal class AccountResult(
    val name: String? = null,
    val message: String? = null,
    val extras: Map<String, Any?> = emptyMap(),
    val isPrivate: Boolean = false,
    val isVerified: Boolean = false,
)
