package app.jalvenor

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import com.ixtanor.core.shared.CoreClientApi
import kotlinx.coroutines.CoroutineScope
import parking.capture

/**
 * Holds no state of its own; every call passes the same captured holders to capture.
 */
class ParkingCardCapture(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val launcher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraState: MutableState<Uri?>,
    private val imageState: MutableState<Any?>,
    private val pathState: MutableState<String?>,
    private val lifecycle: Lifecycle,
    private val scope: CoroutineScope,
    private val captureState: MutableState<Any?>,
    private val api: CoreClientApi,
    private val parkingId: String,
    private val flagState: MutableState<Any?>,
    private val busyState: MutableState<Boolean>,
    private val resultState: MutableState<Any?>,
    private val messageState: MutableState<Any?>,
    private val doneState: MutableState<Any?>,
    private val errorState: MutableState<Any?>
) : Function0<Unit> {

    override fun invoke() {
        // Arguments are positional and several share the type MutableState<Any?>, so a reordering
        // would still compile; keep the order capture expects.
        capture(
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
