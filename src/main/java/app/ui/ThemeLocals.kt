package app.ui

import androidx.compose.runtime.staticCompositionLocalOf
import app.ui3.ThemeStore

/** The activity's appearance store, for the screens that show or change the theme. */
object ThemeLocals {
    val localThemeStore = staticCompositionLocalOf<ThemeStore?> { null }
}
