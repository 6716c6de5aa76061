/*
 * The trip-create form's state: the request text, the creation task the core reports back, and
 * the error of the last attempt. generate starts a request through tripCreateFlow; each request
 * raises requestGeneration, so a run that was superseded leaves the state to the newer one.
 */
package app.canvas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpTripCreation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class TripCreateViewModel @Inject constructor(
    val api: CoreClientApi,
) : ViewModel() {

    var message by mutableStateOf("")
        private set

    var isLoading by mutableStateOf(false)
        private set

    val tripState = mutableStateOf<XpTripCreation?>(null)
    val errorState = mutableStateOf<CoreException?>(null)
    val sourceRequired = mutableStateOf(false)

    // The id of the trip once the task finished; empty until then.
    val createdTripId = mutableStateOf("")

    var requestGeneration = 0L
    var sessionKey: Pair<String?, Long>? = null
    var active = true
    var canvasOpened = false
    var createJob: Job? = null
    private var recorded: XpTripCreation? = null

    val creation: XpTripCreation?
        get() = tripState.value

    fun updateMessage(text: String) {
        message = text
    }

    /** Starts a new request for the current text; a running one is superseded. */
    fun generate() {
        requestGeneration += 1
        val generation = requestGeneration
        createJob?.cancel()
        recorded = null
        tripState.value = null
        errorState.value = null
        setCreating(true)
        createJob = viewModelScope.launch {
            tripCreateFlow(true, generation, false, null, message)
        }
    }

    fun currentCreation(): XpTripCreation? = recorded

    fun recordCreation(creation: XpTripCreation) {
        recorded = creation
    }

    // The session is current while the user and generation that started the request are signed in.
    suspend fun isSessionCurrent(): Boolean {
        val session = api.authState()
        return session.signedIn && Pair(session.userId, session.generation) == sessionKey
    }

    fun showError(error: CoreException) {
        errorState.value = error
    }

    fun openCanvas(canvasId: String?) {
        canvasOpened = true
        createdTripId.value = canvasId.orEmpty()
    }

    fun setCreating(creating: Boolean) {
        isLoading = creating
    }
}
