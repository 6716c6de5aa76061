package app.trip.ui2

import androidx.compose.runtime.MutableState

/** Mode 0 sets [flag] only when [value] is true; any other mode copies [value] into [flag]. */
fun flagSetter(value: Boolean, flag: MutableState<Boolean>, mode: Int): () -> Unit =
    when (mode) {
        // Mode 0 never clears the flag, so once set it stays set.
        0 -> {
            { if (value) flag.value = true }
        }
        else -> {
            { flag.value = value }
        }
    }
