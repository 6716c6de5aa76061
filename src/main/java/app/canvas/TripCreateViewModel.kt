/*
 * The trip-create form's state: the request text, the creation task the core reports back, and
 * the error of the last attempt. generate starts a request through tripCreateFlow; each request
 * raises requestGeneration, so a run that was superseded leaves the state to the newer one.
 */
package app.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpTripCreateSource
import com.ixtanor.core.shared.XpTripCreation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class TripCreateViewModel @Inject constructor(
    val api: CoreClientApi,
) : ViewModel(), DefaultLifecycleObserver {

    var message by mutableStateOf("")
        private set

    // True while a request is being started or polled.
    @JvmField
    val savingFlag: MutableState<Boolean> = mutableStateOf(false)

    val isLoading: Boolean
        get() = savingFlag.value

    val tripState = mutableStateOf<XpTripCreation?>(null)
    @JvmField
    val errorState = mutableStateOf<CoreException?>(null)
    val sourceRequired = mutableStateOf(false)

    // The id of the trip once the task finished; empty until then.
    val createdTripId = mutableStateOf("")

    // The road book stop the request starts from, and how many times the form was set up for it.
    @JvmField
    var createSource: XpTripCreateSource? = null
    @JvmField
    val sourceCounter: MutableState<Int> = mutableStateOf(0)

    // While a cancel of the running creation is on its way.
    private val cancellingState = mutableStateOf(false)
    val cancelling: Boolean
        get() = cancellingState.value
    var cancelJob: Job? = null

    var requestGeneration = 0L
    var sessionKey: Pair<String?, Long>? = null
    var active = true
    var canvasOpened = false
    var createJob: Job? = null
    private var recorded: XpTripCreation? by mutableStateOf(null)

    val creation: XpTripCreation?
        get() = tripState.value

    fun updateMessage(text: String) {
        message = text
    }

    /** A voice transcript goes after what was typed, on the same line. */
    fun appendTranscript(text: String) {
        message = if (message.isBlank()) text else message.trimEnd() + " " + text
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
            tripCreateFlow(true, generation, false, createSource, message)
        }
    }

    // A request was sent since the form was set up.
    fun wasSubmitted(): Boolean = requestGeneration > 0L

    fun isSaving(): Boolean = isLoading

    // While a creation runs its progress takes the whole screen in place of the form.
    fun isFullScreen(): Boolean = isLoading

    // The error of the last attempt, kept until the form is edited again.
    fun getFailure(): CoreException? = errorState.value

    fun currentCreation(): XpTripCreation? = recorded

    fun recordCreation(creation: XpTripCreation) {
        recorded = creation
    }

    /** The creation the form shows; null sets the form back to an empty request. */
    fun setDraft(creation: XpTripCreation?) {
        recorded = creation
        tripState.value = creation
        if (creation == null) {
            createdTripId.value = ""
            canvasOpened = false
        }
    }

    fun setError(error: CoreException?) {
        errorState.value = error
    }

    /** After a failed creation, the request can be edited and sent again. */
    fun editAgain() {
        setDraft(null)
        setError(null)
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
        savingFlag.value = creating
    }

    fun setCancelling(value: Boolean) {
        cancellingState.value = value
    }

    /** Cancels the running creation: its polling stops and the core is asked to drop the task. */
    fun cancel() {
        val task = currentCreation() ?: return
        if (cancelJob != null) return
        createJob?.cancel()
        setCancelling(true)
        cancelJob = viewModelScope.launch(block = CancelTripCoroutine(this, task.taskId, requestGeneration))
    }

    // The form follows its screen: a creation finished while the screen is away opens no trip, and
    // one still running is polled again when the screen comes back.
    override fun onStart(owner: LifecycleOwner) {
        active = true
        val task = currentCreation()
        if (createJob == null && cancelJob == null && task != null && task.state != 3 && task.state != 4) {
            val generation = requestGeneration
            setCreating(true)
            createJob = viewModelScope.launch { tripCreateFlow(false, generation, false, null, message) }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        active = false
    }

    // A creation still running when the form goes away is cancelled at the core, for the session
    // that started it.
    override fun onCleared() {
        val task = currentCreation() ?: return
        if (task.state != 3 && task.state != 4) {
            CoroutineScope(Dispatchers.Main).launch(block = TripCreateAuthCoroutine(this, sessionKey, task.taskId))
        }
    }
}
