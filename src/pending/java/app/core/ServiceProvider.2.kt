package app.core

import android.app.DownloadManager
import android.content.IntentFilter
import android.os.Build
import app.bridge.ConsentManager
import app.elnotra.CityImageSessionHolder
import app.jalvenor.NetworkCheck
import app.jalvenor.SettingsOpener
import app.update.DelayCoroutine
import app.update.DownloadCompleteReceiver
import app.update.ExpenseViewModel
import app.update.UpdateChecker
import app.update.UpdateDownloader
import app.update.UpdateInstaller
import com.ixtanor.core.shared.AndroidPlatformBridge
import com.ixtanor.core.shared.CoreAnalyticsMetadata
import com.ixtanor.core.shared.CoreConfig
import com.ixtanor.core.shared.CoreHandle
import com.ixtanor.core.shared.JniHttpReporter
import com.ixtanor.core.shared.JniSecureReporter
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.OkHttpTransport
import com.ixtanor.core.shared.SecureSessionStore
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.Preconditions
import okhttp3.OkHttpClient
import java.io.File
import dalvorix.AnalyticsQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import dagger.internal.Provider

/** Ids 0, 1, 5 and 6 of ServiceProvider: the website update's objects. */
class ServiceProvider<T>(
    val module: MaterialIcons,
    val providerId: Int,
) : Provider<T> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (providerId) {
        0 -> {
            val ctx = ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule)
            val metadata = module.metadata.get()
            val preferences = module.preferences.get()
            val scope = module.scope.get()
            val downloads = module.downloads.get()
            val installer = module.installer.get()
            ExpenseViewModel(
                metadata,
                SettingsOpener(ctx, 3),
                preferences,
                scope,
                downloads,
                installer,
            ).also {
                // Every id 0 request builds a new view model and registers another receiver on the
                // application context, and this code never unregisters it.
                val receiver = DownloadCompleteReceiver(scope, it)
                val filter = IntentFilter("android.intent.action.DOWNLOAD_COMPLETE")
                // Listen for finished downloads.
                if (Build.VERSION.SDK_INT >= 33) {
                    ctx.registerReceiver(receiver, filter, null, null, 2)
                } else {
                    ctx.registerReceiver(receiver, filter, null, null, 2)
                }
            }
        }

        1 -> {
            val monitor = module.networkMonitor.get()
            UpdateChecker(OkHttpClient(), NetworkCheck(15, monitor), DelayCoroutine(2, null))
        }

        5 -> {
            val ctx = ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule)
            val preferences = module.preferences.get()
            val manager: DownloadManager = ctx.getSystemService(DownloadManager::class.java)
            UpdateDownloader(
                context = ctx,
                dm = manager,
                preferences = preferences,
                settings = SettingsOpener(ctx, 4),
            )
        }

        6 -> UpdateInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule), module.downloads.get())

        else -> throw AssertionError(providerId)
    } as T
}
