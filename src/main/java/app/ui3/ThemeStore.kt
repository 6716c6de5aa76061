/*
 * Holds the chosen ThemeMode as Compose state. At construction it reads the "selection" preference
 * and picks the mode whose storageKey() equals it; a missing or unmatched value gives SYSTEM.
 */
package app.ui3

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy

class ThemeStore(val prefs: SharedPreferences) {

    val themeState: MutableState<ThemeMode> = mutableStateOf(
        ThemeMode.all().firstOrNull() {
            it.storageKey() == prefs.all["selection"]
        } ?: ThemeMode.SYSTEM,
        structuralEqualityPolicy()
    )

}
