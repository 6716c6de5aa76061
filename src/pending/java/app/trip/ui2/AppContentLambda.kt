package app.trip.ui2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import text.paragraph.SplashState
import app.ui3.ThemeMode
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpSession
import com.ixtanor.ui.MainActivity
import composing.ComposerHelpers
import extras.ExtrasDefaults
import helpers.ComposeHelpers
import owners.OwnerLocals
import runtime.GroupComposer
import runtime.Remembered
import runtime.RuntimeOps
import runtime.ScopeHolder
import slots.ComposableSlots
import support.FactorySupport
import widgets.MainContentLambda

/**
 * The variant depends only on the constructor's parameter order: controller first gives 0,
 * activity first gives 1. Swapping the arguments selects the other behaviour.
 */
class AppContentLambda : (Any?, Any?) -> Any? {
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

    constructor(activity: MainActivity, controller: SplashState, registrationContext: XpNativeRegistrationContext) {
        variant = 1
        this.activity = activity
        this.controller = controller
        this.registrationContext = registrationContext
    }

    override fun invoke(a: Any?, b: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = a as GroupComposer
                if (((b as Number).toInt() and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(-366262667)
                    var remembered = composer.rememberedValue()
                    val empty = Remembered.EMPTY
                    val activity = this.activity
                    // The consent state is built once per slot, so isFirstLaunch is read only at
                    // first composition.
                    if (remembered === empty) {
                        val tracker = activity.launchTracker
                        val firstLaunch = tracker.isFirstLaunch
                        val onChange = ActivityAction(activity, 4)
                        remembered = ConsentState(firstLaunch, onChange)
                        composer.updateRememberedValue(remembered)
                    }
                    val consent = remembered as ConsentState
                    composer.endGroup(false)
                    val heldScope = composer.rememberedValue()
                    // The scope is remembered, so coroutines it launches outlive recompositions.
                    val scope = ((if (heldScope === empty) {
                        ComposerHelpers.rememberScope(RuntimeOps.createScope(composer), composer)
                    } else {
                        heldScope
                    }) as ScopeHolder).scope
                    // This effect is keyed on the consent instance and restarts only if that
                    // instance changes.
                    RuntimeOps.launchedEffect(composer, consent, ConsentEffect(consent, activity, null))
                    composer.startReplaceGroup(-366261825)
                    val session: PlanViewModel?
                    // The session view model is only obtained once consent is given
                    if (consent.status() == ConsentStatus.ALLOWED) {
                        composer.startReplaceableGroup(1890788296)
                        val owner = OwnerLocals.current(composer)
                            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                        val factory = FactorySupport.createFactory(owner, composer)
                        composer.startReplaceableGroup(1729797275)
                        val extras = if (owner is HasDefaultViewModelProviderFactory) {
                            owner.defaultViewModelCreationExtras
                        } else {
                            ExtrasDefaults.empty
                        }
                        val viewModel: ViewModel =
                            ComposeHelpers.obtainViewModel(PlanViewModel::class.java, owner, null, factory, extras, composer)
                        composer.endGroup(false)
                        composer.endGroup(false)
                        session = viewModel as PlanViewModel
                    } else {
                        session = null
                    }
                    composer.endGroup(false)
                    // Without consent the session is null, so the shell receives no current
                    // session.
                    val currentSession: XpSession? = session?.currentSession()
                    val content = ComposableSlots.slot(
                        -1643549000,
                        composer,
                        CanvasContentLambda(session, consent, activity, scope, registrationContext, 0),
                    )
                    SessionShell.show(controller, currentSession, content, composer, 3144)
                }
            }
            else -> {
                val composer = a as GroupComposer
                if (((b as Number).toInt() and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val activity = this.activity
                    val themeMode: ThemeMode = activity.themeStore.themeState.value
                    val systemDark = ComposeHelpers.isSystemDark(composer)
                    // SYSTEM follows the device setting; LIGHT and DARK ignore it.
                    val dark = when (themeMode) {
                        ThemeMode.SYSTEM -> systemDark
                        ThemeMode.LIGHT -> false
                        ThemeMode.DARK -> true
                    }
                    // This effect is keyed on dark, so the system bars are updated again each time
                    // the resolved mode flips.
                    RuntimeOps.launchedEffect(composer, dark, SystemBarsEffect(activity, dark, null))
                    val locale = activity.resolveLocale()
                    val language: LanguageSetting = activity.languagePreference.value
                    val menu = LanguageMenuState(language, activity::changeLanguage)
                    LocalizedShell.show(
                        locale,
                        menu,
                        ComposableSlots.slot(
                            2063779833,
                            composer,
                            MainContentLambda(dark, controller, activity, registrationContext, 4),
                        ),
                        composer,
                        384,
                    )
                }
            }
        }
        return Unit
    }
}
