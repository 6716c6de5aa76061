package app.trip.ui2

import app.ui.StopNameReference

/**
 * Current preference plus the callback to change it, supplied through languageSettingsLocal.
 */
internal data class AppLanguageSettings(
    val preference: LanguagePreference,
    val onChange: StopNameReference,
)
