package app.trip.ui2

import java.util.Locale

/** The two languages the app is written in. */
enum class AppLocale(val locale: Locale) {
    CHINESE(Locale.SIMPLIFIED_CHINESE),
    ENGLISH(Locale.ENGLISH),
    ;

    fun toLocale(): Locale = locale

    val languageTag: String get() = locale.toLanguageTag()
}
