package app.host

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The host of the canvas screens on display: how many are attached and the day the latest one
 * shows (null once none is left).
 */
class CanvasHost {
    var attached = 0
        private set
    var selectedDay: Int? = null
        private set

    fun attach() {
        attached++
    }

    fun detach() {
        attached--
        if (attached <= 0) {
            attached = 0
            selectedDay = null
        }
    }

    fun onDayChanged(dayIndex: Int) {
        selectedDay = dayIndex
    }

    /**
     * Runs the reminder upload of the trip [canvasId] ([title]) while a canvas screen is on display;
     * with none attached the upload is dropped.
     */
    suspend fun syncReminders(canvasId: String, title: String, upload: suspend () -> Unit) {
        if (attached > 0) upload()
    }
}

/** One host for the app's canvas screens unless a screen is given another. */
val LocalCanvasHost = staticCompositionLocalOf { CanvasHost() }
