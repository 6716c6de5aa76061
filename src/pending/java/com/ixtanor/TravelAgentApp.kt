package com.ixtanor

import android.app.Application
import S1.b_2
import S1.f_2
import S1.k_2
import app.elnotra.CityImageFetcher
import app.elnotra.ElnoTraRequest
import app.elnotra.ThumbnailFetcherFactory
import app.elnotra.ThumbnailKeyer
import app.core.ActivityTracker
import app.core.HttpClientProvider
import dagger.hilt.android.HiltAndroidApp
import p2.r_2
import app.ui.DelegatingAction

@HiltAndroidApp(Application::class)
class TravelAgentApp : Hilt_TravelAgentApp(), f_2 {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityTracker())
    }

    override fun a(): k_2 {
        // Set once the loader is built, so the fetcher can reach it lazily.
        var imageLoader: k_2? = null
        val builder = r_2(this)
        builder.e = lazy(HttpClientProvider)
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
        builder.f = b_2(
            interceptors.toList(),
            mappers.toList(),
            keyers.toList(),
            fetcherFactories.toList(),
            decoderFactories.toList()
        )
        builder.d = lazy(DelegatingAction(9, this))
        val loader = builder.c()
        // Must be assigned before returning so the interceptor's lambda reaches this same loader
        // afterwards.
        imageLoader = loader
        return loader
    }
}
