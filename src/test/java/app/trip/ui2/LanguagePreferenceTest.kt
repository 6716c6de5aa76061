/*
 * Checks how LanguagePreference maps a system Locale to an AppLocale: an explicit ENGLISH or
 * CHINESE choice ignores the locale, while SYSTEM yields CHINESE for any Chinese locale,
 * traditional included, and ENGLISH otherwise, null included.
 */
package app.trip.ui2

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class LanguagePreferenceTest {
    @Test
    fun anExplicitChoiceWinsOverTheSystemLanguage() {
        assertEquals(AppLocale.ENGLISH, LanguagePreference.ENGLISH.resolveLanguage(Locale.SIMPLIFIED_CHINESE))
        assertEquals(AppLocale.CHINESE, LanguagePreference.CHINESE.resolveLanguage(Locale.US))
    }

    @Test
    fun followingTheSystemOnlyChineseGivesChinese() {
        assertEquals(AppLocale.CHINESE, LanguagePreference.SYSTEM.resolveLanguage(Locale.TRADITIONAL_CHINESE))
        assertEquals(AppLocale.ENGLISH, LanguagePreference.SYSTEM.resolveLanguage(Locale.JAPANESE))
        assertEquals(AppLocale.ENGLISH, LanguagePreference.SYSTEM.resolveLanguage(null))
    }
}
