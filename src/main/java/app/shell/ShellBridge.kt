package app.shell

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.ViewModel
import app.trip.ui2.PlanViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Hands the screen model the trips shell is showing to code outside the composition (the activity
 * and its intent handling). TripsScreen binds it after every successful composition.
 */
class ShellBridge {
    var screenModel: PlanViewModel? = null
        private set

    fun bind(model: PlanViewModel) {
        screenModel = model
    }
}

val LocalShellBridge = staticCompositionLocalOf<ShellBridge?> { null }

/** The trips shell's own view model, scoped to the activity. */
@HiltViewModel
class ShellViewModel @Inject constructor() : ViewModel()
