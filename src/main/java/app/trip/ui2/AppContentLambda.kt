/*
 * Picks one of two composition roots, fixed by which constructor built the object. Variant 0
 * remembers a consent manager, starts an effect keyed on it, asks Hilt for the plan view model
 * only once consent is allowed, and hands the splash content to CanvasContentLambda variant 0. The
 * other branch works out darkness from the stored theme mode and the system setting, then wraps
 * MainContentLambda in the resolved locale and language settings.
 */
package app.trip.ui2

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import text.paragraph.SplashState
import app.ui3.ThemeMode
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpSession
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import widgets.MainContentLambda

class AppContentLambda {
    /**
     * Is 0 or 1. The two constructors take the same types in swapped order, and that order alone
     * picks the branch in invoke.
     */
    val variant: Int
    val controller: SplashState
    val activity: MainActivity
    val registrationContext: XpNativeRegistrationContext

    constructor(controller: SplashState, activity: MainActivity, registrationContext: XpNativeRegistrationContext) {
        variant = 0
        this.controller = controller
        this.activity = activity
        this.registrationContext = registrationContext
    }

    /**
     * Same arguments as the first constructor in swapped order, which selects the else branch.
     */
    constructor(activity: MainActivity, controller: SplashState, registrationContext: XpNativeRegistrationContext) {
        variant = 1
        this.activity = activity
        this.controller = controller
        this.registrationContext = registrationContext
    }

    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                val activity = this.activity
                // The consent state is built once per slot, so the stored acceptance is read only
                // at first composition.
                val consent = remember {
                    val tracker = activity.launchTracker
                    val firstLaunch = tracker.isFirstLaunch
                    val onChange = MainActivityAction(activity, 4)
                    PrivacyConsentManager(firstLaunch, onChange)
                }
                val scope = rememberCoroutineScope()
                // The key is the remembered consent object, so the effect starts once per slot
                // rather than on every recomposition.
                LaunchedEffect(consent, block = initializeApiEffect(consent, activity))
                val session: PlanViewModel?
                // The session view model is only obtained once consent is given
                if (consent.consentState == ConsentState.ALLOWED) {
                    session = hiltViewModel<PlanViewModel>()
                } else {
                    session = null
                }
                // This is null until consent is allowed, and CanvasContentLambda then shows the
                // consent screen instead of the main content.
                val currentSession: XpSession? = session?.getSession()
                SplashScreen(controller, currentSession) { splashVisible, interactive ->
                    CanvasContentLambda(session, consent, activity, scope, registrationContext, 0)
                        .Content(splashVisible, interactive)
                }
            }
            else -> {
                val activity = this.activity
                val themeMode: ThemeMode = activity.themeStore.themeState.value
                val systemDark = isSystemInDarkTheme()
                // For example, LIGHT gives false even while the system is dark, and only SYSTEM
                // follows the device.
                val dark = when (themeMode) {
                    ThemeMode.SYSTEM -> systemDark
                    ThemeMode.LIGHT -> false
                    ThemeMode.DARK -> true
                }
                // Keyed on the resolved darkness, so switching from SYSTEM to DARK on an already
                // dark device starts no new job.
                LaunchedEffect(dark, block = ActivityToggleJob(activity, dark, null) as suspend CoroutineScope.() -> Unit)
                val locale = activity.resolveLocale()
                val language: LanguagePreference = activity.themeMode.value
                val menu = AppLanguageSettings(language, activity::changeLanguage)
                ProvideLanguage(locale, menu) {
                    MainContentLambda(dark, controller, activity, registrationContext, 4).Content()
                }
            }
        }
    }
}
