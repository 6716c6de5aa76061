package app.elnotra

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpSession

/**
 * City photo state of the current session. Cleared when the owning screen model goes away; the
 * screen model sets [onLoginRequired] so that a photo load needing a session can ask it to reload
 * the session.
 */
class CityImageSessionHolder {
    var onLoginRequired: (() -> Unit)? = null

    private val urls = HashMap<String, String>()

    private var sessionKey: String? = null

    fun clear() {
        urls.clear()
    }

    companion object {
        /** Another account or session generation drops the photo urls cached for the previous one. */
        fun update(holder: CityImageSessionHolder, client: CoreClientApi, session: XpSession) {
            val key = "${session.userId}:${session.generation}"
            if (holder.sessionKey != key) {
                holder.sessionKey = key
                holder.clear()
            }
        }
    }
}
