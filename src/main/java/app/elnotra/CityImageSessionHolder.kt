package app.elnotra

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpCityThumbnail
import com.ixtanor.core.shared.XpSession

/**
 * City photo state of the current session. Cleared when the owning screen model goes away; the
 * screen model sets [onLoginRequired] so that a photo load needing a session can ask it to reload
 * the session.
 */
class CityImageSessionHolder {
    var onLoginRequired: (() -> Unit)? = null

    private var session: CityImageSession? = null

    private var sessionKey: String? = null

    fun clear() {
        session?.close()
        session = null
    }

    /** The image request of a trip card's city photo; null without an open session or photo url. */
    fun urlFor(thumbnail: XpCityThumbnail, kind: ElnoTraKind): ElnoTraRequest? {
        val current = session?.takeIf { it.isOpen } ?: return null
        val url = thumbnail.url?.takeIf { it.isNotBlank() } ?: return null
        return ElnoTraRequest(current, url, kind, thumbnail.version ?: "")
    }

    companion object {
        /** Another account or session generation drops the photo session of the previous one. */
        fun update(holder: CityImageSessionHolder, client: CoreClientApi, session: XpSession) {
            val key = "${session.userId}:${session.generation}"
            if (holder.sessionKey != key) {
                holder.sessionKey = key
                holder.clear()
            }
            if (holder.session == null && session.signedIn) {
                holder.session = CityImageSession(client, holder)
            }
        }
    }
}
