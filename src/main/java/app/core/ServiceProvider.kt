/*
 * Acts as a Dagger Provider whose providerId chooses which object get() returns. The objects are
 * built from the application context and the sibling providers held by module. Ids 0 to 10 each
 * map to one object, and any other id throws AssertionError. The result is cast unchecked to T, so
 * if an id does not match the requested type, the caller sees a ClassCastException.
 */
package app.core

import android.app.DownloadManager
import android.content.IntentFilter
import android.os.Build
import app.bridge.ConsentManager
import app.elnotra.CityImageSessionHolder
import app.jalvenor.SettingsOpener
import app.update.DownloadCompleteReceiver
import app.update.ExpenseViewModel
import app.update.UpdateChecker
import app.update.UpdateDownloader
import app.update.UpdateInstaller
import app.update.delayCoroutine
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
                // Every get() for id 0 registers another receiver for download-complete broadcasts
                // on the application context, and each receiver feeds the new view model.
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
            // This uses a default OkHttpClient, not the client configured by HttpClientProvider.
            UpdateChecker(OkHttpClient(), monitor.snapshots, ::delayCoroutine)
        }

        2 -> NetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule))

        3 -> ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule).getSharedPreferences("website_updates", 0)

        // SupervisorJob stops one failing child from cancelling its siblings, and Main.immediate
        // runs work at once when the caller is already on the main thread.
        4 -> CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        5 -> {
            val ctx = ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule)
            val preferences = module.preferences.get()
            // The !! throws if the system provides no DownloadManager service.
            val manager: DownloadManager = ctx.getSystemService(DownloadManager::class.java)!!
            UpdateDownloader(
                context = ctx,
                dm = manager,
                preferences = preferences,
                settings = SettingsOpener(ctx, 4),
            )
        }

        6 -> UpdateInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule), module.downloads.get())

        7 -> ConsentManager(module.apiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule))

        8 -> {
            val ctx = ApplicationContextModule_ProvideContextFactory.provideContext(module.appModule)
            val monitor = module.networkMonitor.get()
            // mkdirs creates the directory on first use and does nothing when it already exists.
            val cacheRoot = File(ctx.filesDir, "xingpu").also { it.mkdirs() }
            // Both reporters receive this handle before the client exists. The handle gets the
            // client's core only in the also block after construction, so that order must be kept.
            val coreHandle = CoreHandle()
            val transport = OkHttpTransport(JniHttpReporter(coreHandle))
            val sessionStore = SecureSessionStore(ctx, JniSecureReporter(coreHandle), "xingpu_session")
            val platformBridge = AndroidPlatformBridge(transport = transport, secure = sessionStore)
            NativeCoreClient(
                config = CoreConfig(
                    environmentId = "prod",
                    apiOrigin = "https://www.service.example",
                    shareOrigin = "https://www.service.example",
                    accountWebOrigin = "https://www.service.example",
                    dataDir = cacheRoot.absolutePath,
                    allowInsecureHttp = false,
                    analyticsMetadata = CoreAnalyticsMetadata(
                        appVersion = "1.0.8",
                        locale = "zh",
                    ),
                ),
                bridge = platformBridge,
                networkMonitor = monitor,
            ).also { coreHandle.ptr.set(it.core) }
        }

        // This returns the AnalyticsQueue object itself, so every call for id 9 yields the same
        // instance.
        9 -> Preconditions.checkNotNullFromProvides(AnalyticsQueue)

        10 -> CityImageSessionHolder()

        else -> throw AssertionError(providerId)
    } as T
}
