/*
 * Binds the app-wide graph into Hilt's singleton component. The graph method builds one
 * MaterialIcons around the application context. Each other method reads its object from that
 * graph's matching provider.
 */
package app.di

import android.content.Context
import app.bridge.ConsentManager
import app.core.MaterialIcons
import app.elnotra.CityImageSessionHolder
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NetworkMonitor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dalvorix.AnalyticsQueue
import javax.inject.Singleton

/** Hands the objects of the app-wide graph to Hilt, for the view models and injected activities. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun graph(@ApplicationContext context: Context): MaterialIcons = MaterialIcons(ApplicationContextModule(context))

    /**
     * These methods are not scoped themselves. Because the graph's DoubleCheck providers return
     * one cached instance, every injection still receives the same object.
     */
    @Provides
    fun client(graph: MaterialIcons): CoreClientApi = graph.apiProvider.get()

    @Provides
    fun consentManager(graph: MaterialIcons): ConsentManager = graph.consentManagerProvider.get()

    @Provides
    fun networkMonitor(graph: MaterialIcons): NetworkMonitor = graph.networkMonitor.get()

    @Provides
    fun analytics(graph: MaterialIcons): AnalyticsQueue = graph.analyticsQueueProvider.get()

    @Provides
    fun cityImages(graph: MaterialIcons): CityImageSessionHolder = graph.cityImages.get()
}
