/*
 * Hosts the app's single Compose screen and keeps the UI language, the core client's locale, the
 * system bars, deep links and the startup splash in step. attachBaseContext loads the saved
 * language preference and the system locale and wraps the base context in a localized one.
 * onCreate then styles the system bars, runs super.onCreate through setupViewModel, pushes the
 * locale to the core, sets up splash state and installs the content. Later locale changes from
 * configuration, resume or changeLanguage all go through resolveLocale and applyLocale.
 */
package com.ixtanor.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.window.SplashScreenView
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.bridge.ConsentManager
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import app.trip.ui2.ActivityInjector
import app.trip.ui2.AppContentLambda
import app.trip.ui2.AppLocale
import app.trip.ui2.FlagLambda
import app.trip.ui2.LanguagePreference
import app.trip.ui2.MainActivityAction
import app.trip.ui2.SplashExitListener
import dalvorix.AnalyticsQueue
import text.paragraph.SplashState
import app.ui3.ThemeMode
import app.ui3.ThemeStore
import app.core.LaunchTracker
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.XpNativeRegistrationContext
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    init {
        // The listener fires when ComponentActivity.onCreate dispatches context availability,
        // which here happens inside the super.onCreate call in setupViewModel.
        addOnContextAvailableListener(ActivityInjector(this, 0))
    }

    lateinit var client: CoreClientApi
    var appSettings: dagger.Lazy<ConsentManager>? = null
    var preferenceStore: SharedPreferences? = null
    var networkMonitor: NetworkMonitor? = null
    var lifecycleObserver: AnalyticsQueue? = null
    /**
     * Holds the LanguagePreference; it is seeded from shared preferences in attachBaseContext and
     * changed through changeLanguage.
     */
    val themeMode: MutableState<LanguagePreference> = mutableStateOf(
        LanguagePreference.SYSTEM,
    )
    /**
     * System locale read from a context; null until attachBaseContext, refreshed on resume and
     * configuration changes.
     */
    val uiLocale: MutableState<Locale?> = mutableStateOf(null)

    val themeStore: ThemeStore by lazy { MainActivityAction(this, 0).invoke() as ThemeStore }

    val launchTracker: LaunchTracker
        get() = TravelAgentApp.defaultModule

    /**
     * Last locale pushed to the core client, compared by identity, so an equal but different
     * instance still triggers a push.
     */
    var appliedLocale: AppLocale? = null
    /**
     * Deep link waiting for the composed content; kept across recreation through the saved
     * instance state.
     */
    val pendingLink: MutableState<String?> = mutableStateOf(null)
    var splashState: SplashState? = null
    var viewModelHandle: SavedStateHandleHolder? = null

    @Volatile
    var appComponent: ActivityComponentManager? = null
    val componentLock = Any()
    var componentInitialized = false

    override fun attachBaseContext(newBase: Context) {
        val store = newBase.getSharedPreferences("xp_app_language", Context.MODE_PRIVATE)
        preferenceStore = store
        val savedPreference = store.getString("preference", null)
        // A missing or unrecognized stored value falls back to SYSTEM.
        val storedPreference = LanguagePreference.entries.find {
            it.storedValue == savedPreference
        } ?: LanguagePreference.SYSTEM
        themeMode.value = storedPreference
        val systemLocale = app.trip.ui2.resolveLocale(newBase)
        uiLocale.value = systemLocale
        // resolveLocale reads the two states assigned just above, so those assignments must come
        // first.
        super.attachBaseContext(
            app.trip.ui2.createLocalizedContext(newBase, resolveLocale()),
        )
    }

    override fun generatedComponent(): Any = component().generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    fun applyLocale() {
        val locale = resolveLocale()
        // appliedLocale starts null, so the first call always reaches the core.
        if (appliedLocale === locale) {
            return
        }

        // Sends the locale as a language tag, then records it so later calls with the same object
        // do nothing.
        client().setUiLocale(locale.toLocale().toLanguageTag())
        appliedLocale = locale
    }

    fun applySystemBars(dark: Boolean) {
        // The first style applies to the status bar and the second to the navigation bar; zero
        // scrims leave the status bar transparent, while the second pair has non-zero alpha and
        // keeps a translucent navigation bar scrim.
        val lightScrim = SystemBarStyle.auto(
            0,
            0,
            FlagLambda(dark, 0),
        )
        val darkScrim = SystemBarStyle.auto(
            0xE6FFFFFF.toInt(),
            0x801B1B1B.toInt(),
            FlagLambda(dark, 1),
        )
        enableEdgeToEdge(lightScrim, darkScrim)
    }

    /**
     * Double-checked lock: fast path returns the singleton without synchronizing;
     * the synchronized block ensures only one component manager instance is created.
     */
    fun component(): ActivityComponentManager = appComponent ?: synchronized(componentLock) {
        appComponent ?: ActivityComponentManager(this).also { appComponent = it }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val locale = app.trip.ui2.resolveLocale(applicationContext)
        uiLocale.value = locale
        applyLocale()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent
        // On a fresh start the launching intent is read; after recreation the saved link is
        // restored instead, so the same intent is not handled twice.
        if (savedInstanceState == null) {
            handleIntentLink(intent)
        } else {
            pendingLink.value = savedInstanceState.getString("xp.pendingLink")
        }

        val preference = themeStore.themeState.value as ThemeMode
        // Example: SYSTEM with the device in night mode masks to UI_MODE_NIGHT_YES, so dark is
        // true.
        val dark = when (preference) {
            ThemeMode.SYSTEM -> (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }
        applySystemBars(dark)
        // setupViewModel calls super.onCreate, so every step above runs before ComponentActivity's
        // onCreate; applyLocale reads the lateinit client and therefore comes after it.
        setupViewModel(savedInstanceState)
        applyLocale()

        // The compare-and-set succeeds only while the shared flag is false and then sets it, so
        // only the first onCreate in the process counts as a cold start.
        val isColdStart = (TravelAgentApp.defaultModule.firstLaunch as AtomicBoolean).compareAndSet(false, true)
        // Example: a cold start on API 30 gives isColdStart true and skipSplash true, so the
        // content is visible at once and no exit listener is set; on API 31 or later the content
        // starts hidden.
        val skipSplash = !isColdStart || Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        val splashState = SplashState(0)
        splashState.splashVisible = mutableStateOf(isColdStart)
        splashState.splashStage = mutableStateOf(if (isColdStart) 3 else 0)
        splashState.exitProgress = mutableStateOf(0.0f)
        splashState.contentVisible = mutableStateOf(skipSplash)
        this.splashState = splashState
        if (isColdStart && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen.setOnExitAnimationListener(SplashExitListener(splashState))
        }

        // The literal is not blank, so the context is always created and the non-null assertion in
        // the content lambda holds.
        val registrationContext = "V2.0.1-APP".takeIf { !it.isBlank() }?.let {
            XpNativeRegistrationContext(it)
        }
        val content: @Composable () -> Unit = {
            AppContentLambda(this, splashState, registrationContext!!)()
        }
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Reuse the compose host if the content view was already set
        val existingView = (window.decorView.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ComposeView)
        if (existingView != null) {
            existingView.let {
                it.setParentCompositionContext(null)
                it.setContent(content)
            }
            // Returning here skips owner registration and setContentView, since the existing view
            // is already attached.
            return
        }
        val newView = ComposeView(this)
        newView.let {
            it.setParentCompositionContext(null)
            it.setContent(content)
        }
        // Register this activity as the view tree owners of the decor view
        val decorView = window.decorView
        // Each owner is set only when the decor view has none, so owners already in place are
        // kept; Compose looks these owners up from the view tree.
        if (decorView.findViewTreeLifecycleOwner() == null) {
            decorView.setViewTreeLifecycleOwner(this)
        }
        if (decorView.findViewTreeViewModelStoreOwner() == null) {
            decorView.setViewTreeViewModelStoreOwner(this)
        }
        if (decorView.findViewTreeSavedStateRegistryOwner() == null) {
            decorView.setViewTreeSavedStateRegistryOwner(this)
        }
        setContentView(newView, params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // viewModelHandle stays null when the application is not a GeneratedComponentManager.
        viewModelHandle?.clear()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // True only on API 31 or later while a SplashScreenView is a direct child of the decor
        // view.
        val hasSplash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            (window.decorView as? ViewGroup)?.let { v ->
                (0 until v.childCount).any { v.getChildAt(it) is SplashScreenView }
            } ?: false
        val state = splashState
        if (state != null) {
            // With no splash view present the content is shown here, so it appears even when the
            // exit listener never runs.
            if (!hasSplash) {
                (state.contentVisible as MutableState<Boolean>).value = true
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new VIEW intent replaces any pending link; other intents leave it unchanged.
        handleIntentLink(intent)
    }

    override fun onResume() {
        super.onResume()
        val locale = app.trip.ui2.resolveLocale(applicationContext)
        uiLocale.value = locale
        applyLocale()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("xp.pendingLink", pendingLink.value)
        super.onSaveInstanceState(outState)
    }

    /**
     * uiLocale may still be null here, which resolveLanguage accepts by its parameter type.
     */
    fun resolveLocale(): AppLocale = themeMode.value.resolveLanguage(uiLocale.value)

    /** Stores the chosen language and applies it to the running screen and the core. */
    fun changeLanguage(preference: LanguagePreference) {
        // preferenceStore is null before attachBaseContext, in which case the choice is not saved;
        // apply writes to disk asynchronously.
        preferenceStore?.edit()?.putString("preference", preference.storedValue)?.apply()
        themeMode.value = preference
        applyLocale()
    }

    fun client(): CoreClientApi = client

    fun handleIntentLink(intent: Intent?) {
        // Only ACTION_VIEW intents count, and missing or blank data leaves the current pendingLink
        // as it is.
        val uri = intent?.takeIf { it.action == "android.intent.action.VIEW" }?.dataString
        if (!uri.isNullOrBlank()) {
            pendingLink.value = uri
        }
    }

    fun setupViewModel(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is looked up only when the application implements GeneratedComponentManager.
        if (application is GeneratedComponentManager<*>) {
            val viewModel = component().savedStateHandleHolder
            viewModelHandle = viewModel
            // Creation extras are supplied only when the holder reports itself invalid.
            if (viewModel.isInvalid) {
                viewModel.setExtras(defaultViewModelCreationExtras)
            }
        }
    }
}
