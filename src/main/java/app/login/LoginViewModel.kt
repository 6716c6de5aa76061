package app.login

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import dagger.hilt.android.qualifiers.ApplicationContext

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bridge.ConsentManager
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpSession
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    @JvmField
    val client: CoreClientApi,
    @ApplicationContext context: Context,
) : ViewModel() {
    val prefs: SharedPreferences =
        context.getSharedPreferences(
            "xp_prefs",
            Context.MODE_PRIVATE,
        )
    /**
     * This reads the address that emailLogin saved under last_email. The fallback gives an empty
     * field when nothing was stored.
     */
    val email = mutableStateOf(prefs.getString("last_email", "") ?: "")
    val password = mutableStateOf("")
    val emailValid = mutableStateOf(false)
    val rememberMe = mutableStateOf(false)
    val loading = mutableStateOf(false)
    val error = mutableStateOf<LoginError?>(null)
    val emailErrorShown = mutableStateOf(false)
    val dialogVisible = mutableStateOf(false)
    var onLoginSuccess: ((XpSession) -> Unit)? = null

    /**
     * Unique token identifying the current login attempt.
     * Set to a new object by [login] and cleared (set to null) by the
     * coroutine's finally block.  The coroutine checks identity
     * (`===`) — not general emptiness — before touching shared state, so an
     * attempt that is no longer the current one cannot clear the pending or
     * error state of a newer attempt.
     */
    var pendingToken: Any? = null

    /** Job of the running login attempt; null when no attempt is running. */
    var loginJob: Job? = null

    internal fun setLoading(value: Boolean) {
        loading.value = value
    }

    internal fun setError(value: LoginError?) {
        error.value = value
    }

    internal fun getLoading(): Boolean = loading.value

    internal fun getEmailValid(): Boolean = emailValid.value

    fun login(
        consentManager: ConsentManager?,
        context: XpNativeRegistrationContext,
    ) {
        if (getLoading() || loginJob != null) return // prevent double-tap while loading or while an attempt is running
        if (!getEmailValid()) {
            emailErrorShown.value = true
            return
        }
        // A missing manager and a refused consent both stop here with an error shown and loading
        // never raised.
        if (consentManager == null || consentManager.isNotConsented()) {
            setError(LoginError(R.string.login_consent_unavailable, null))
            return
        }

        // Generate a fresh token for this attempt and capture it as a
        // local val.  The coroutine only touches shared state while
        // pendingToken still refers to this token.
        val myToken = Any()
        pendingToken = myToken
        setLoading(true)
        setError(null)
        dialogVisible.value = false

        // Started lazily so that loginJob is assigned before the coroutine runs.
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
            // CancellationException is caught before Exception, its superclass, so a cancelled
            // attempt sets no error.
            try {
                val session = consentManager.login(context)
                // Same token guard as the finally block: a stale attempt must
                // not navigate.
                if (session != null && pendingToken === myToken) {
                    // A cancellation that arrives after consentManager.login returns still blocks
                    // navigation, because the job must be active.
                    val scopeJob = coroutineContext[Job]
                    if (scopeJob != null && scopeJob.isActive) {
                        onLoginSuccess?.invoke(session)
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation ends the attempt without an error message.
            } catch (
                @Suppress("TooGenericExceptionCaught") e: Exception,
            ) {
                // Only update state if this is still the active attempt.
                if (pendingToken === myToken) {
                    // Exceptions that are not CoreException give a null message, so only the retry
                    // text shows.
                    setError(LoginError(R.string.login_failed_retry, (e as? CoreException)?.displayMessage))
                }
            } finally {
                // This also runs on cancellation. A stale attempt leaves the token, loginJob and
                // loading to the newer attempt.
                if (pendingToken === myToken) {
                    pendingToken = null
                    loginJob = null
                    setLoading(false)
                }
            }
        }
        // Because the job is lazy, this assignment happens before the finally block can reset
        // loginJob to null, never after it.
        loginJob = job
        job.start()
    }
}
