/*
 * Maps the stored language choice to an app locale. SYSTEM has no override and follows the device:
 * "zh" gives CHINESE, and anything else or null gives ENGLISH.
 */
package app.trip.ui2

import java.util.Locale

enum class LanguagePreference(
    val storedValue: String?,
    private val languageOverride: AppLocale?,
) {
    SYSTEM(null, null),
    CHINESE("zh", AppLocale.CHINESE),
    ENGLISH("en", AppLocale.ENGLISH),
    ;

    internal fun resolveLanguage(locale: Locale?): AppLocale =
        languageOverride ?: if (locale?.language == "zh") AppLocale.CHINESE else AppLocale.ENGLISH

}
