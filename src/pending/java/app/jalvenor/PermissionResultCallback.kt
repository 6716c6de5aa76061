package app.jalvenor

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ledger.ui.LedgerUiHelpers
import app.jalvenor.ui.JalvenorUi
import com.ixtanor.core.shared.CoreClientApi
import kotlinx.coroutines.CoroutineScope

/**
 * 多权限请求回调：读取并清除 pending；仅在生命周期至少 STARTED 时继续。
 * 已有粗略定位权限则开始定位，否则根据 activity 更新 state7 并设置提示文案。
 */
class PermissionResultCallback(
    private val lifecycleOwner: LifecycleOwner,
    private val context: Context,
    private val pending: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val locationGranted: MutableState<Boolean>,
    private val rationaleShown: MutableState<Int?>,
    private val api: CoreClientApi,
    private val sessionToken: String,
    private val state1: MutableState<Int?>,
    private val state2: MutableState<String?>,
    private val state3: MutableState<Boolean?>,
    private val state4: MutableState<Boolean?>,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Boolean>,
) : (Map<String, @JvmSuppressWildcards Boolean>) -> Unit {

    /**
     * The grants map is ignored. Permission is checked again through hasPermission, so only the
     * current system state decides the outcome.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") grants: Map<String, Boolean>) {
        // Pending is cleared before any check, so an unrequested or repeated result returns early
        // and cannot start locating twice.
        val req = pending.value; pending.value = false
        if (!req) return
        // Below STARTED the result is dropped, and because pending is already false, nothing
        // retries it.
        if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        if (LedgerUiHelpers.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            JalvenorUi.startLocating(lifecycleOwner, scope, locationGranted, rationaleShown, context, api, sessionToken, state1, state2, pending, state3, state4, state5, state6)
        } else {
            val activity = JalvenorUi.findActivity(context)
            // When no activity can be found, state7 is false.
            state7.value = activity != null && !a1.d_2.C(activity)
            rationaleShown.value = 2131624401
        }
    }
}
