/*
 * Decides whether a URL or an in-page request is allowed for the account document being shown. The
 * fixed https base is checked once and reduced to an origin. isAllowedUrl then admits only two
 * exact paths on it, and isAllowedRequest adds document, frame and source-origin checks before
 * reusing isAllowedUrl. currentDocument must be set to the live document first, or every request
 * is refused.
 */
package account.session

import app.trip.ui2.SessionStateLambda

internal class NavigationGuard(
    private val config: SessionStateLambda,
) {
    var currentDocument: AccountDocument? = null

    // Only a bare https origin (no path, query, fragment or user info) is accepted as base.
    private val baseUri = WebUtils.parseUriOrNull("https://www.portal.example")
        ?.takeIf {
            it.scheme.equals("https", ignoreCase = true) &&
                it.rawPath.orEmpty().isEmpty() &&
                it.rawQuery == null &&
                it.fragment == null &&
                it.userInfo == null &&
                it.host != null
        }

    val baseOrigin =
        baseUri?.let {
            "${it.scheme.lowercase()}://${it.rawAuthority.lowercase()}"
        }.orEmpty()

    fun isAllowedUrl(url: String): Boolean {
        val baseUri = baseUri ?: return false
        val uri = WebUtils.parseUriOrNull(url) ?: return false
        if (uri.userInfo != null || uri.fragment != null) return false
        // A raw path that differs from the decoded one contains percent-escapes, so encoded forms
        // of the allowed paths are refused.
        if (uri.rawPath != uri.path) return false
        if (!WebUtils.isSameOrigin(baseUri, uri)) return false
        if (!uri.scheme.equals("https", ignoreCase = true)) return false

        return when (uri.path) {
            "/profile" -> uri.rawQuery == null
            "/bind-email" -> uri.rawQuery?.matches(tokenPattern) == true
            else -> false
        }
    }

    fun isAllowedRequest(
        document: AccountDocument,
        topUrl: String,
        sourceOrigin: String,
        isMainFrame: Boolean,
        requireCurrentSession: Boolean,
    ): Boolean {
        // Identity rather than equality ties the request to the exact document currently shown.
        if (document !== currentDocument ||
            !isMainFrame ||
            document.documentId != topUrl ||
            !isAllowedUrl(topUrl)
        ) {
            return false
        }

        val sourceUri = WebUtils.parseUriOrNull(sourceOrigin) ?: return false
        if (sourceUri.rawPath.orEmpty() !in setOf("", "/") ||
            sourceUri.rawQuery != null ||
            sourceUri.fragment != null
        ) {
            return false
        }
        val baseUri = baseUri ?: return false
        if (!WebUtils.isSameOrigin(baseUri, sourceUri)) return false
        // The session comparison runs only when the caller asks for it.
        return !requireCurrentSession ||
            document.session == config.invoke()
    }

    companion object {
        private val tokenPattern = Regex("token=b_[A-Za-z0-9_-]{43}")
    }
}
