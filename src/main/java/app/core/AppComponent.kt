package app.core

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

/** What an activity's component hands to ActivityInjector: the app-wide graph. */
@EntryPoint
@InstallIn(ActivityComponent::class)
interface AppComponent {
    fun graph(): MaterialIcons
}
