/*
 * Works out which locale the app shows and makes it visible to Compose. resolveLocale reads the
 * first system or application locale, and createLocalizedContext builds a Context for a chosen
 * AppLocale. ProvideLanguage overrides the context, the configuration and both language locals for
 * everything composed inside it.
 */
package app.trip.ui2

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

/**
 * Without a provider, readers get CHINESE and no settings.
 */
internal val languageLocal = compositionLocalOf { AppLocale.CHINESE }
internal val languageSettingsLocal = compositionLocalOf<AppLanguageSettings?> { null }

internal fun resolveLocale(context: Context): Locale {
    // From Android 13 the LocaleManager's system locales are used, which ignore any per-app
    // locale. Older versions, or a missing service, fall back to the application's configuration.
    val baseLocaleList = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.getSystemService(LocaleManager::class.java)?.systemLocales
    } else {
        null
    }) ?: context.applicationContext.resources.configuration.locales
    return baseLocaleList[0]
}

internal fun createLocalizedContext(
    context: Context,
    language: AppLocale,
): Context {
    val localeConfiguration = Configuration().apply {
        setLocale(language.locale)
    }
    return context.createConfigurationContext(localeConfiguration)
}

@Composable
internal fun ProvideLanguage(
    language: AppLocale,
    languageSettings: AppLanguageSettings?,
    content: @Composable () -> Unit,
) {
    val baseContext = LocalContext.current
    val baseConfiguration = LocalConfiguration.current
    // Both values are remembered per base value and language, so they are rebuilt only when one of
    // those changes. The configuration is a copy, which leaves the outer one untouched.
    val localizedContext = remember(baseContext, language) {
        LocalizedContextWrapper(baseContext, createLocalizedContext(baseContext, language))
    }
    val localizedConfiguration = remember(baseConfiguration, language) {
        Configuration(baseConfiguration).apply {
            setLocale(language.locale)
        }
    }
    CompositionLocalProvider(
        languageLocal provides language,
        languageSettingsLocal provides languageSettings,
        LocalContext provides localizedContext,
        LocalConfiguration provides localizedConfiguration,
        content = content,
    )
}
