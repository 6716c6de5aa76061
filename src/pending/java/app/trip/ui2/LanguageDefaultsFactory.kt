/*
 * Supplies default values by variant: 0 gives CHINESE, 1 and 2 give null, 3 gives a state holding
 * null, 4 gives an int state at 0, and any other gives SettingsState(null). Each call builds a
 * fresh state, and the companion keeps one factory per variant.
 */
package app.trip.ui2

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

internal class LanguageDefaultsFactory(
    private val variant: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        when (variant) {
            0 -> AppLocale.CHINESE
            1 -> null
            2 -> null
            3 -> mutableStateOf<Any?>(null)
            4 -> mutableIntStateOf(0)
            else -> SettingsState(null)
        }

    companion object {
        val chineseLanguage = LanguageDefaultsFactory(0)
        val nullValue = LanguageDefaultsFactory(1)
        val nullValueAlt = LanguageDefaultsFactory(2)
        val nullState = LanguageDefaultsFactory(3)
        val zeroIntState = LanguageDefaultsFactory(4)
        val defaultSettingsFactory = LanguageDefaultsFactory(5)
    }
}
