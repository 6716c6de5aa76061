package app.trip.ui2

import androidx.compose.runtime.staticCompositionLocalOf

/** The screen model of the enclosing trips shell, or null outside it. */
val LocalScreenModel = staticCompositionLocalOf<PlanViewModel?> { null }
