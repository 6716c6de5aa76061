package app.shell

import androidx.compose.runtime.staticCompositionLocalOf
import app.bridge.ConsentManager

/** The shell bridge (the app's ConsentManager) that TripsScreen provides to the screens below it. */
val LocalShellBridge = staticCompositionLocalOf<ConsentManager?> { null }
