package app.trip.host

import androidx.compose.runtime.staticCompositionLocalOf
import dalvorix.PageTracker

/** The page tracker of the shell's screen model; null where the shell does not provide it. */
val LocalTripHost = staticCompositionLocalOf<PageTracker?> { null }
