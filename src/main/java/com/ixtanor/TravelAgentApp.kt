package com.ixtanor

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.fetch.Fetcher
import coil.intercept.Interceptor
import coil.key.Keyer
import app.elnotra.CityImageFetcher
import app.elnotra.ElnoTraRequest
import app.elnotra.ThumbnailFetcherFactory
import app.elnotra.ThumbnailKeyer
import app.core.ActivityTracker
import app.core.HttpClientProvider
import dagger.hilt.android.HiltAndroidApp
import app.core.LaunchTracker
import app.ui.DelegatingAction

@HiltAndroidApp(Application::class)
class TravelAgentApp : Hilt_TravelAgentApp(), ImageLoaderFactory {
    companion object {
        /** Launch state shared by every activity of the process. */
        val defaultModule = LaunchTracker()
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityTracker())
    }

    override fun newImageLoader(): ImageLoader {
        // Set once the loader is built, so the fetcher can reach it lazily.
        var imageLoader: ImageLoader? = null
        val builder = ImageLoader.Builder(this)
        builder.okHttpClient(HttpClientProvider)
        val interceptors = ArrayList<Interceptor>()
        val keyers = ArrayList<Pair<Keyer<ElnoTraRequest>, Class<ElnoTraRequest>>>()
        val fetcherFactories = ArrayList<Pair<Fetcher.Factory<ElnoTraRequest>, Class<ElnoTraRequest>>>()
        // Keyer and fetcher factory are both registered for ElnoTraRequest, so such requests get
        // a cache key and a fetcher.
        keyers.add(Pair(ThumbnailKeyer(), ElnoTraRequest::class.java))
        fetcherFactories.add(Pair(ThumbnailFetcherFactory(), ElnoTraRequest::class.java))
        // The lambda reads imageLoader only when invoked, so calls made before the loader is built
        // see null.
        interceptors.add(CityImageFetcher { imageLoader })
        builder.components {
            interceptors.forEach { add(it) }
            keyers.forEach { add(it.first, it.second) }
            fetcherFactories.forEach { add(it.first, it.second) }
        }
        builder.diskCache(DelegatingAction(9, this))
        val loader = builder.build()
        // Must be assigned before returning so the interceptor's lambda reaches this same loader
        // afterwards.
        imageLoader = loader
        return loader
    }
}
