package com.ixtanor.ui

import C1.h_2
import N.V_2
import N.d_2
import N.i0_2
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.window.SplashScreenView
import androidx.lifecycle.O_2
import androidx.lifecycle.W_2
import app.trip.ui2.ActivityInjector
import app.trip.ui2.AppContentLambda
import app.trip.ui2.AppLocale
import app.trip.ui2.FlagLambda
import app.trip.ui2.LanguagePreference
import app.trip.ui2.LanguageUtils
import app.trip.ui2.MainActivityAction
import app.trip.ui2.SplashExitListener
import dalvorix.AnalyticsQueue
import settings.AppSettings
import text.paragraph.SplashState
import app.ui3.ThemeMode
import theme.ThemeSettings
import app.webmessage.WebMessageAdapter
import b.D_2
import b.m_2
import b.q_2
import b.r_2
import b.s_2
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.XpNativeRegistrationContext
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : m_2(), j3.b_2 {
    init {
        i(ActivityInjector(this, 0))
    }

    lateinit var client: CoreClientApi
    var appSettings: AppSettings? = null
    var preferenceStore: WebMessageAdapter? = null
    var networkMonitor: NetworkMonitor? = null
    var lifecycleObserver: AnalyticsQueue? = null
    val themeMode: i0_2<LanguagePreference> = d_2.R(
        LanguagePreference.SYSTEM,
        V_2.i,
    )
    val uiLocale: i0_2<Locale?> = d_2.R(null, V_2.i)

    val themePreference: ThemeSettings by lazy(MainActivityAction(this, 0))

    var appliedLocale: AppLocale? = null
    val pendingLink: i0_2<String?> = d_2.R(null, V_2.i)
    var splashState: SplashState? = null
    var viewModelHandle: b2.a_2? = null

    @Volatile
    var appComponent: h3.b_2? = null
    val componentLock = Any()
    var componentInitialized = false

    /**
     * Runs before onCreate, so the stored preference and system locale are read here to build the
     * localized base context. A missing or unknown stored value falls back to SYSTEM.
     */
    override fun attachBaseContext(newBase: Context) {
        val store = WebMessageAdapter(newBase)
        preferenceStore = store
        val savedPreference = (store.delegate as SharedPreferences).getString("preference", null)
        val storedPreference = LanguagePreference.entries.find {
            it.storedValue == savedPreference
        } ?: LanguagePreference.SYSTEM
        themeMode.value = storedPreference
        val systemLocale = LanguageUtils.resolveLocale(newBase)
        uiLocale.value = systemLocale
        super.attachBaseContext(
            LanguageUtils.createLocalizedContext(newBase, resolveLocale()),
        )
    }

    override fun d(): Any = component().d()

    override fun g(): W_2 = Y0.a_2.n(this, t.value as W_2)

    fun applyLocale() {
        val locale = resolveLocale()
        // Reference comparison: the client is updated only when resolveLocale returns an instance
        // other than the last one applied.
        if (appliedLocale === locale) {
            return
        }

        client().setUiLocale(locale.toLocale())
        appliedLocale = locale
    }

    /**
     * The dark flag goes into each scrim's lambda. The bar implementation is chosen by API level:
     * 30 and up, 29, or older.
     */
    fun applySystemBars(dark: Boolean) {
        val lightScrim = D_2(
            0,
            0,
            FlagLambda(dark, 0),
        )
        val darkScrim = D_2(
            0xE6FFFFFF.toInt(),
            0x801B1B1B.toInt(),
            FlagLambda(dark, 1),
        )
        val decorView = window.decorView
        val statusBarIsLight = (lightScrim.c as (Resources) -> Boolean).invoke(decorView.resources)
        val navigationBarIsLight = (darkScrim.c as (Resources) -> Boolean).invoke(decorView.resources)
        val impl: q_2 = if (Build.VERSION.SDK_INT >= 30) {
            s_2()
        } else if (Build.VERSION.SDK_INT >= 29) {
            r_2()
        } else {
            q_2()
        }
        impl.a(
            lightScrim,
            darkScrim,
            window,
            decorView,
            statusBarIsLight,
            navigationBarIsLight,
        )
        impl.b(window)
    }

    /**
     * Double-checked lock: fast path returns the singleton without synchronizing;
     * the synchronized block ensures only one component manager instance is created.
     */
    fun component(): h3.b_2 = appComponent ?: synchronized(componentLock) {
        appComponent ?: h3.b_2(this, 0).also { appComponent = it }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The system language can change while the activity lives, so the locale is re-read and
        // reapplied here and in onResume.
        val locale = LanguageUtils.resolveLocale(applicationContext)
        uiLocale.value = locale
        applyLocale()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent
        // A fresh launch takes the link from the launching intent. A recreated activity restores
        // the value saved in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            handleIntentLink(intent)
        } else {
            pendingLink.value = savedInstanceState.getString("xp.pendingLink")
        }

        val preference = themePreference.themeState.value as ThemeMode
        val dark = when (preference) {
            ThemeMode.SYSTEM -> (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }
        applySystemBars(dark)
        // setupViewModel calls super.onCreate, so the pending link and system bars are set before
        // it and the locale after it.
        setupViewModel(savedInstanceState)
        applyLocale()

        // compareAndSet succeeds only for the first activity created in the process, so only a
        // cold start gets the splash.
        val isColdStart = (TravelAgentApp.defaultModule.firstLaunch as AtomicBoolean).compareAndSet(false, true)
        // Below Android 12 no system splash exists, so content is visible immediately.
        val skipSplash = !isColdStart || Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        val splashState = SplashState(0)
        splashState.splashVisible = d_2.R(isColdStart, V_2.i)
        splashState.splashStage = d_2.R(if (isColdStart) 3 else 0, V_2.i)
        splashState.exitProgress = d_2.R(0.0f, V_2.i)
        splashState.contentVisible = d_2.R(skipSplash, V_2.i)
        this.splashState = splashState
        // The exit listener is installed only when a system splash will actually be shown.
        if (isColdStart && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen.setOnExitAnimationListener(SplashExitListener(splashState))
        }

        val registrationContext = "V2.0.1-APP".takeIf { !it.isBlank() }?.let {
            XpNativeRegistrationContext(it)
        }
        val content = V.a_2(
            AppContentLambda(this, splashState, registrationContext),
            true,
            -173018914,
        )
        val params = c.e_2.a
        // Reuse the compose host if the content view was already set
        val existingView = (window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? z0.l0_2)
        if (existingView != null) {
            existingView.let {
                it.setParentCompositionContext(null)
                it.setContent(content)
            }
            // The existing compose view is kept, so setContentView and owner registration are
            // skipped.
            return
        }
        val newView = z0.l0_2(this)
        newView.let {
            it.setParentCompositionContext(null)
            it.setContent(content)
        }
        // Register this activity as the view tree owners of the decor view
        val decorView = window.decorView
        // Each owner is set only when none is present, so an owner registered earlier is kept.
        if (O_2.g(decorView) == null) {
            O_2.o(decorView, this)
        }
        if (O_2.h(decorView) == null) {
            decorView.setTag(2131230838, this)
        }
        if (Z3.d_2.c0(decorView) == null) {
            decorView.setTag(2131230837, this)
        }
        setContentView(newView, params)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModelHandle?.e = null
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Content is revealed here only when no SplashScreenView is attached; otherwise it stays
        // hidden at this point.
        val hasSplash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            (window.decorView as? ViewGroup)?.let { v ->
                (0 until v.childCount).any { v.getChildAt(it) is SplashScreenView }
            } ?: false
        val state = splashState
        if (state != null) {
            if (!hasSplash) {
                (state.contentVisible as i0_2<Boolean>).value = true
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentLink(intent)
    }

    override fun onResume() {
        super.onResume()
        val locale = LanguageUtils.resolveLocale(applicationContext)
        uiLocale.value = locale
        applyLocale()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets a link received before recreation survive it; onCreate reads it back under the same
        // key.
        outState.putString("xp.pendingLink", pendingLink.value)
        super.onSaveInstanceState(outState)
    }

    fun resolveLocale(): AppLocale = themeMode.value.resolveLanguage(uiLocale.value)

    fun client(): CoreClientApi = client

    fun handleIntentLink(intent: Intent?) {
        // Only VIEW intents with a non-blank data string replace the pending link; any other
        // intent leaves it unchanged.
        val uri = intent?.takeIf { it.action == "android.intent.action.VIEW" }?.dataString
        if (!uri.isNullOrBlank()) {
            pendingLink.value = uri
        }
    }

    fun setupViewModel(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is looked up only when the application implements j3.b_2.
        if (application is j3.b_2) {
            val retainedManager = component().g as h3.b_2
            val defaults = retainedManager.e
            val factory = g3.c_2(1, retainedManager.g as m_2)
            val owner = h3.d_2::class
            val factory2 = h_2(defaults.e(), factory, defaults.a())
            val key = owner.qualifiedName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            // The key follows ViewModelProvider's default key format, so the same ViewModel
            // instance is returned across recreation.
            val viewModel = (factory2.x(owner, "androidx.lifecycle.ViewModelProvider.DefaultKey:$key") as h3.d_2).c
            viewModelHandle = viewModel
            // Assigned only when empty, so a retained ViewModel keeps its value. onDestroy clears
            // it, so the next onCreate assigns a fresh one.
            if (viewModel.e == null) {
                viewModel.e = a()
            }
        }
    }
}
