package app.feedback

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.staticCompositionLocalOf

/** Tells the user on screen that an edit was saved, through the screen's snackbar. */
class UiFeedback(private val snackbar: SnackbarHostState, private val savedText: String) {
    suspend fun confirmSaved() {
        snackbar.showSnackbar(savedText)
    }
}

/** The feedback of the screen on display; null where a screen gives none. */
val LocalUiFeedback = staticCompositionLocalOf<UiFeedback?> { null }
