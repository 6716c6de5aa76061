package app.update

/**
 * A version published on the website, with [releaseNotes] and optional English
 * notes in [releaseNotesEn].
 */
data class WebsiteVersion(
    val versionCode: Long,
    val versionName: String,
    val releaseNotes: String,
    val releaseNotesEn: String?,
) {
    /**
     * Notes for [locale]: for "en" the non-blank [releaseNotesEn], else [englishFallback];
     * for any other locale [releaseNotes].
     */
    public fun localizedNotes(
        locale: String,
        englishFallback: String,
    ): String =
        if (locale == "en") {
            // A null or blank English note falls back to englishFallback, not to releaseNotes.
            releaseNotesEn?.takeIf(String::isNotBlank) ?: englishFallback
        } else {
            // The match is exact, so "en-US" gets releaseNotes.
            releaseNotes
        }
}
