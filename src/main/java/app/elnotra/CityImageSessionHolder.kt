package app.elnotra

/**
 * City photo state of the current session. Cleared when the owning screen model goes away; the
 * screen model sets [onLoginRequired] so that a photo load needing a session can ask it to reload
 * the session.
 */
class CityImageSessionHolder {
    var onLoginRequired: (() -> Unit)? = null

    private val urls = HashMap<String, String>()

    fun clear() {
        urls.clear()
    }
}
