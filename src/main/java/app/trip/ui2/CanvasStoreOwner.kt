package app.trip.ui2

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/**
 * The store the canvas view models live in (OwnerLocals.currentOwner, pending, is its by-hand
 * draft): with a plan view model and an activity, the plan's own store through an OwnerDelegate;
 * without a plan view model the activity, else the local owner.
 */
@Composable
fun canvasStoreOwner(): ViewModelStoreOwner {
    val planViewModel = LocalScreenModel.current
    val activity = LocalOnBackPressedDispatcherOwner.current as? ComponentActivity
    // Throws even on paths that end up not using this owner.
    val instance = checkNotNull(LocalViewModelStoreOwner.current) { "Required value was null." }
    if (planViewModel == null || activity == null) {
        return activity ?: instance
    }
    return remember(planViewModel, activity) { OwnerDelegate(planViewModel, activity) }
}
