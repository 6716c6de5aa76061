package common

import androidx.compose.runtime.mutableStateOf
import app.ui.PersonNameLookup

/** The settlement sheet's state: how people are named, and whether the text was copied. */
class LedgerShareState(val nameOf: PersonNameLookup) {
    val copied = mutableStateOf(false)
}
