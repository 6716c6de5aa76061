/*
 * Holds the current language choice with the callback that changes it.
 */
package app.trip.ui2


internal data class AppLanguageSettings(
    val preference: LanguagePreference,
    val onChange: (LanguagePreference) -> Unit,
)
