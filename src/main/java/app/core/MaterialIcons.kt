/*
 * Holds the app-wide providers, one field per service type. Each ServiceProvider is built with
 * this graph and an integer id, then wrapped by DoubleCheck.provider. That wrapper calls the
 * delegate on the first get() only, caching the result and returning the same instance afterwards
 * under a lock. AppModule creates one graph as a Hilt singleton and reads its objects from these
 * fields.
 */
package app.core

import android.content.SharedPreferences
import app.bridge.ConsentManager
import app.elnotra.CityImageSessionHolder
import app.update.ExpenseViewModel
import app.update.UpdateChecker
import app.update.UpdateDownloader
import app.update.UpdateInstaller
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NetworkMonitor
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.DoubleCheck
import javax.inject.Provider
import dalvorix.AnalyticsQueue
import kotlinx.coroutines.CoroutineScope

/**
 * The app-wide object graph: one scoped provider per [ServiceProvider] id, each building its
 * object on first use and keeping it.
 */
class MaterialIcons(val appModule: ApplicationContextModule) {
    /**
     * The ids 0 through 10 each appear exactly once across the eleven fields, in an order that
     * differs from the declaration order. Since DoubleCheck defers the delegate, declaring a field
     * builds nothing.
     */
    val networkMonitor: Provider<NetworkMonitor> = DoubleCheck.provider(ServiceProvider<NetworkMonitor>(this, 2) as javax.inject.Provider<NetworkMonitor>)
    val preferences: Provider<SharedPreferences> = DoubleCheck.provider(ServiceProvider<SharedPreferences>(this, 3) as javax.inject.Provider<SharedPreferences>)
    val scope: Provider<CoroutineScope> = DoubleCheck.provider(ServiceProvider<CoroutineScope>(this, 4) as javax.inject.Provider<CoroutineScope>)
    val consentManagerProvider: Provider<ConsentManager> = DoubleCheck.provider(ServiceProvider<ConsentManager>(this, 7) as javax.inject.Provider<ConsentManager>)
    val apiProvider: Provider<CoreClientApi> = DoubleCheck.provider(ServiceProvider<CoreClientApi>(this, 8) as javax.inject.Provider<CoreClientApi>)
    val analyticsQueueProvider: Provider<AnalyticsQueue> = DoubleCheck.provider(ServiceProvider<AnalyticsQueue>(this, 9) as javax.inject.Provider<AnalyticsQueue>)
    val cityImages: Provider<CityImageSessionHolder> = DoubleCheck.provider(ServiceProvider<CityImageSessionHolder>(this, 10) as javax.inject.Provider<CityImageSessionHolder>)
    val updates: Provider<ExpenseViewModel> = DoubleCheck.provider(ServiceProvider<ExpenseViewModel>(this, 0) as javax.inject.Provider<ExpenseViewModel>)
    val metadata: Provider<UpdateChecker> = DoubleCheck.provider(ServiceProvider<UpdateChecker>(this, 1) as javax.inject.Provider<UpdateChecker>)
    val downloads: Provider<UpdateDownloader> = DoubleCheck.provider(ServiceProvider<UpdateDownloader>(this, 5) as javax.inject.Provider<UpdateDownloader>)
    val installer: Provider<UpdateInstaller> = DoubleCheck.provider(ServiceProvider<UpdateInstaller>(this, 6) as javax.inject.Provider<UpdateInstaller>)
}
