/*
 * Handles the result of a multi-permission request. A new request must set pending to true before
 * the launcher fires, because this callback consumes that flag first. The decision rests on a
 * fresh check of coarse location, not on the grants map. If it is granted, all the location states
 * are handed to startLocating. If it is not, state7 records whether the system would skip the
 * rationale, and rationaleShown is set.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.jalvenor.ui.findActivity
import app.jalvenor.ui.startLocating
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpParkingState
import com.ixtanor.core.shared.CoreClientApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 多权限请求回调：读取并清除 pending；仅在生命周期至少 STARTED 时继续。
 * 已有粗略定位权限则开始定位，否则根据 activity 更新 state7 并设置提示文案。
 */
class PermissionResultCallback(
    private val lifecycle: Lifecycle,
    private val context: Context,
    private val pending: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val locationGranted: MutableState<Job?>,
    private val rationaleShown: MutableState<Int?>,
    private val api: CoreClientApi,
    private val sessionToken: String,
    private val state1: MutableState<Boolean>,
    private val state2: MutableState<XpParkingState?>,
    private val state3: MutableState<ActionType?>,
    private val state4: MutableState<Boolean>,
    private val state5: MutableState<NavPoint?>,
    private val state6: MutableState<PlaceShareReference?>,
    private val state7: MutableState<Boolean>,
) : (Map<String, @JvmSuppressWildcards Boolean>) -> Unit {

    override fun invoke(@Suppress("UNUSED_PARAMETER") grants: Map<String, Boolean>) {
        // Reading and clearing pending together means a result is handled at most once. A second
        // callback with no new request stops at the next check.
        val req = pending.value; pending.value = false
        if (!req) return
        // Results that arrive below STARTED are dropped, and because pending is already cleared
        // they are not retried later.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // pending is passed along as well, so startLocating can see or reset it.
            startLocating(lifecycle, scope, locationGranted, rationaleShown, context, api, sessionToken, state1, state2, pending, state3, state4, state5, state6)
        } else {
            val activity = findActivity(context)
            // This is true only when an activity is found and shouldShowRequestPermissionRationale
            // returns false. With no activity it is false.
            state7.value = activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION")
            rationaleShown.value = 2131624401
        }
    }
}
