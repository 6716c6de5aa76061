package app.ui3

import app.R

/** The appearance choice stored by ThemeStore under "selection". */
enum class ThemeMode(private val key: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark"),
    ;

    fun storageKey(): String = key

    /** The label shown for this choice in the appearance dialog. */
    val labelRes: Int
        get() = when (this) {
            SYSTEM -> R.string.theme_mode_system
            LIGHT -> R.string.theme_mode_light
            DARK -> R.string.theme_mode_dark
        }

    companion object {
        fun all(): List<ThemeMode> = entries
    }
}
