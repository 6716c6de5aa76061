package app.ui3

/** The appearance choice stored by ThemeStore under "selection". */
enum class ThemeMode(private val key: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark"),
    ;

    fun storageKey(): String = key

    companion object {
        fun all(): List<ThemeMode> = entries
    }
}
