package com.ixtanor

import android.app.Application
import app.core.ActivityTracker
import dagger.hilt.android.HiltAndroidApp
import app.core.LaunchTracker

/**
 * The app-wide image loader (newImageLoader, with the city-photo components of app.elnotra) is in
 * TravelAgentApp.2.kt until app.elnotra compiles; until then coil's default loader serves.
 */
@HiltAndroidApp(Application::class)
class TravelAgentApp : Hilt_TravelAgentApp() {
    companion object {
        /** Launch state shared by every activity of the process. */
        val defaultModule = LaunchTracker()
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityTracker())
    }
}
