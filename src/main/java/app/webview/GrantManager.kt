/*
 * Gates a WebView navigation through three calls that must come in order. beginNavigation starts a
 * new generation and keeps the URL only if isAllowedUrl passes it, confirmNavigation marks it
 * confirmed, and issueGrant then hands out at most one Binding with a random nonce. Later calls
 * check that Binding with isCurrent, so reset, which every new navigation runs, invalidates all
 * earlier grants. A current Binding can have its guest session upgraded to a non-guest one and can
 * record up to 512 URLs.
 */
package app.webview

import account.session.WebUtils
import app.trip.ui2.FinishCallback
import java.net.URI
import java.util.UUID

class GrantManager(val sessionSupplier: FinishCallback) {
    val baseUri = runCatching { URI("https://appassets.androidplatform.net") }.getOrNull()
    val origin = baseUri?.let { uri ->
        uri.scheme?.lowercase() + "://" +
            uri.host?.lowercase() +
            if (uri.port >= 0) ":" + uri.port else ""
    } ?: ""
    var generation = 0L
    var pendingUrl: String? = null
    var session: SessionIdentity? = null
    var confirmed = false
    var grant: Binding? = null
    val grantedUrls = linkedSetOf<String>()

    fun addGrantedUrl(grant: Binding, nonce: String, url: String): Boolean {
        if (!isCurrent(grant) || nonce != grant.nonce) return false
        if (if (isAppAssetsOrigin()) !WebUtils.isSafeIdentifier(url) else !WebUtils.isPrintableToken(url)) {
            return false
        }
        // Returns false for a duplicate or once 512 URLs are held; the size check runs first, so
        // the set never grows past 512.
        return grantedUrls.size < 512 && grantedUrls.add(url)
    }

    fun isAppAssetsOrigin(): Boolean = origin == "https://appassets.androidplatform.net"

    fun isAllowedUrl(url: String): Boolean {
        val base = baseUri ?: return false
        val target = runCatching { URI(url) }.getOrNull() ?: return false
        // Rejects credentials, fragments and any percent-encoded path, since rawPath differs from
        // the decoded path whenever escapes are present.
        if (target.userInfo != null ||
            target.fragment != null ||
            target.rawPath != target.path ||
            base.userInfo != null
        ) {
            return false
        }
        if (!target.scheme.equals(base.scheme, true) ||
            !target.host.equals(base.host, true) ||
            WebUtils.effectivePort(target) != WebUtils.effectivePort(base) ||
            target.scheme?.lowercase() != "https"
        ) {
            return false
        }
        if (isAppAssetsOrigin()) {
            // For the app-assets origin, only this one local page passes, and only with no query.
            return target.path == "/739/roadbooks-local.html" && target.rawQuery == null
        }
        when (target.path) {
            "/app/roadbooks" -> {
                if (target.rawQuery != null &&
                    target.rawQuery !in setOf("tab=official", "tab=personal")
                ) {
                    return false
                }
            }
            else -> {
                val path = target.path ?: ""
                // Regex.matches needs the whole path to match, so /app/roadbooks/works/012 or a
                // trailing slash fails.
                if (!worksPattern.matches(path) && !articlesPattern.matches(path)) return false
                if (target.rawQuery != null) return false
            }
        }
        return true
    }

    fun beginNavigation(url: String): Long {
        reset()
        val allowed = isAllowedUrl(url)
        pendingUrl = if (allowed) url else null
        // No session is fetched for a rejected URL, so issueGrant will later return null for it.
        session = if (pendingUrl == null) null else sessionSupplier.invoke() as SessionIdentity?
        return generation
    }

    fun confirmNavigation(id: Long, url: String) {
        if (id == generation && url == pendingUrl && isAllowedUrl(url)) confirmed = true
    }

    fun issueGrant(id: Long, url: String): Binding? {
        if (id != generation ||
            !confirmed ||
            grant != null ||
            url != pendingUrl ||
            !isAllowedUrl(url)
        ) {
            return null
        }
        val identity = session ?: return null
        grant = Binding(
            documentId = id,
            nonce = UUID.randomUUID().toString(),
            origin = origin,
            path = URI(url).path,
            session = identity,
        )
        return grant
    }

    fun upgradeSession(grant: Binding, upgraded: SessionIdentity): Boolean {
        // Only a guest-to-non-guest change on the live grant is accepted, and the new identity
        // must equal what the supplier returns right now.
        if (!isCurrent(grant) ||
            grant.session.accountScope != "guest" ||
            upgraded.accountScope == "guest" ||
            upgraded != sessionSupplier.invoke()
        ) {
            return false
        }
        grant.session = upgraded
        return true
    }

    fun reset() {
        generation++
        pendingUrl = null
        session = null
        confirmed = false
        grant = null
        grantedUrls.clear()
    }

    /**
     * Uses identity, not data-class equality, so a copy with the same fields is not current.
     */
    fun isCurrent(grant: Binding): Boolean = grant === this.grant && grant.documentId == generation

    companion object {
        val worksPattern = Regex("/app/roadbooks/works/[1-9][0-9]{0,18}")
        val articlesPattern = Regex("/app/roadbooks/articles/[A-Za-z0-9_-]{1,128}")
    }
}
