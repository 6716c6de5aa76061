package com.ixtanor

import android.app.Application
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import app.elnotra.CityImageFetcher
import app.elnotra.ElnoTraRequest
import app.elnotra.ThumbnailFetcherFactory
import app.elnotra.ThumbnailKeyer
import app.core.ActivityTracker
import app.core.HttpClientProvider
import dagger.hilt.android.HiltAndroidApp
import app.core.LaunchTracker
import app.ui.DelegatingAction

/** newImageLoader of TravelAgentApp: the app-wide coil image loader. */
class TravelAgentApp : Hilt_TravelAgentApp(), ImageLoaderFactory {
    override fun newImageLoader(): ImageLoader {
        // Set once the loader is built, so the fetcher can reach it lazily.
        var imageLoader: ImageLoader? = null
        val builder = ImageLoader.Builder(this)
        builder.okHttpClient(HttpClientProvider)
        val interceptors = ArrayList<Any>()
        val mappers = ArrayList<Any>()
        val keyers = ArrayList<Pair<Any, Class<*>>>()
        val fetcherFactories = ArrayList<Pair<Any, Class<*>>>()
        val decoderFactories = ArrayList<Any>()
        // Keyer and fetcher factory are both registered for ElnoTraRequest, so such requests get
        // a cache key and a fetcher.
        keyers.add(Pair(ThumbnailKeyer(), ElnoTraRequest::class.java))
        fetcherFactories.add(Pair(ThumbnailFetcherFactory(), ElnoTraRequest::class.java))
        // The lambda reads imageLoader only when invoked, so calls made before the loader is built
        // see null.
        interceptors.add(CityImageFetcher { imageLoader })
        builder.components(ComponentRegistry(
            interceptors.toList(),
            mappers.toList(),
            keyers.toList(),
            fetcherFactories.toList(),
            decoderFactories.toList()
        ))
        builder.diskCache(DelegatingAction(9, this))
        val loader = builder.build()
        // Must be assigned before returning so the interceptor's lambda reaches this same loader
        // afterwards.
        imageLoader = loader
        return loader
    }
}
