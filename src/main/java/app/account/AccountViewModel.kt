/*
 * Holds the account screen's Compose state in observable holders, with plain properties that read
 * and write their values, so composables and helper classes such as AuthProfileLoader share one
 * source. The session decides signedIn, and startProfileLoad launches the load in viewModelScope
 * under a busy flag and a flow id that is created once and then reused.
 */
package app.account

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.trip.ui2.Route
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpProfile
import com.ixtanor.core.shared.XpSession
import kotlinx.coroutines.launch
import java.util.UUID

@HiltViewModel
class AccountViewModel @Inject constructor(
    @JvmField val client: CoreClientApi,
) : ViewModel() {

    @JvmField val sessionState = mutableStateOf<XpSession?>(null)
    @JvmField val profileState = mutableStateOf<XpProfile?>(null)
    @JvmField val signedInState = mutableStateOf(false)
    @JvmField val refreshingState = mutableStateOf(false)
    @JvmField val dialogState = mutableStateOf<ProfileEditState?>(null)
    @JvmField val loadingState = mutableStateOf(false)
    @JvmField val busyState = mutableStateOf(false)
    @JvmField val screenState = mutableStateOf<MeError?>(null)
    @JvmField val dismissedState = mutableStateOf(false)

    @JvmField var pendingRoute: Route? = null
    @JvmField var flowId: String? = null

    val session: XpSession?
        get() = sessionState.value

    var screen: MeError?
        get() = screenState.value
        set(value) { screenState.value = value }

    /**
     * False when the session is null as well as when it is not signed in.
     */
    val signedIn: Boolean get() = session?.signedIn == true

    var dialog: ProfileEditState?
        get() = dialogState.value
        set(value) { dialogState.value = value }

    var loading: Boolean
        get() = loadingState.value
        set(value) { loadingState.value = value }

    var busy: Boolean
        get() = busyState.value
        set(value) { busyState.value = value }

    private val dismissed: Boolean
        get() = dismissedState.value

    fun startProfileLoad() {
        // Returns early while signed out, while busy or after dismissal, so a second call during a
        // running load does nothing.
        if (!signedIn || busy || dismissed) return
        // The confirmation closes as the request goes out.
        refreshingState.value = false
        busy = true
        // The first call stores a new random id; later calls reuse that same id.
        val id = flowId ?: UUID.randomUUID().toString().also { flowId = it }
        viewModelScope.launch { submitFeedbackCoroutine(this@AccountViewModel, id) }
    }
}
