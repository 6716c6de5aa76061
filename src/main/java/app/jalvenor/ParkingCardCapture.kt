/*
 * Packages everything requestLocation needs into a () -> Unit value, so a button or effect can
 * start the location request without holding the screen's state itself. The launcher's contract
 * takes an array of permission names and yields a map from name to granted flag, the shape Android
 * uses to request several runtime permissions at once. The coroutine scope, the Job state, the API
 * client and parkingId are handed on unchanged.
 */
package app.jalvenor

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import app.jalvenor.ui.requestLocation
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpParkingState
import com.ixtanor.core.shared.CoreClientApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * All fields are fixed at construction. The MutableState fields are the creator's own instances,
 * so writes made through them by requestLocation are seen wherever those states are read.
 */
class ParkingCardCapture(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val cameraState: MutableState<ActionType?>,
    private val imageState: MutableState<Int?>,
    private val pathState: MutableState<Boolean>,
    private val lifecycle: Lifecycle,
    private val scope: CoroutineScope,
    private val captureState: MutableState<Job?>,
    private val api: CoreClientApi,
    private val parkingId: String,
    private val flagState: MutableState<Boolean>,
    private val busyState: MutableState<XpParkingState?>,
    private val resultState: MutableState<Boolean>,
    private val messageState: MutableState<Boolean>,
    private val doneState: MutableState<NavPoint?>,
    private val errorState: MutableState<PlaceShareReference?>
) : Function0<Unit> {

    /**
     * Each invocation repeats the whole request with the same captured values; nothing is cached
     * between calls here.
     */
    override fun invoke() {
        // Arguments are positional and several share the type MutableState<Any?>, so a reordering
        // would still compile; keep the order requestLocation expects.
        requestLocation(
            context,
            preferences,
            launcher,
            cameraState,
            imageState,
            pathState,
            lifecycle,
            scope,
            captureState,
            api,
            parkingId,
            flagState,
            busyState,
            resultState,
            messageState,
            doneState,
            errorState
        )
    }
}
