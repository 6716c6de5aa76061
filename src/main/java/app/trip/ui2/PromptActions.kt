/*
 * Packs two click actions into one function object; the public constructor chosen fixes the mode
 * and how invoke casts the untyped fields. Mode 0 dismisses an update prompt and resets the update
 * store. Mode 1 starts a login, asking for consent first when needed.
 */
package app.trip.ui2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.bridge.ConsentManager as WechatRuntime
import com.ixtanor.core.shared.XpNativeRegistrationContext
import app.login.LoginViewModel
import app.update.Downloading
import app.update.ExpenseViewModel
import app.update.Idle

class PromptActions private constructor(
    private val mode: Int,
    private val owner: Any?,
    private val updateStore: Any?,
    private val context: Any?,
    private val payload: Any?,
) : () -> Unit {
    constructor(
        presentation: TripPanelState,
        updateStore: ExpenseViewModel,
        context: Context,
        payload: String,
    ) : this(0, presentation, updateStore, context, payload)

    constructor(
        host: LoginViewModel,
        loginStoreViewModel: WechatRuntime?,
        canvasViewModel: XpNativeRegistrationContext,
        accountState: MutableState<Any?>,
    ) : this(1, host, loginStoreViewModel, canvasViewModel, accountState)

    override fun invoke() {
        when (mode) {
            0 -> {
                val presentation = owner as TripPanelState
                val updateStore = updateStore as ExpenseViewModel
                val context = context as Context
                val title = payload as String
                // Clears both panel states and hides the panel before touching the store, then
                // shows payload as a long toast.
                presentation.currentState.value = null
                presentation.pendingState.value = null
                presentation.setVisible(false)
                // The lock makes the Downloading check and the reset to Idle one step against
                // other holders of the same lock.
                synchronized(updateStore.lock) {
                    // A running download is left untouched
                    if (updateStore.state.value !is Downloading) {
                        updateStore.state.value = Idle
                    }
                }
                Toast.makeText(context, title, 1).show()
            }
            else -> {
                val loginViewModel = owner as LoginViewModel
                val wechatRuntime = updateStore as WechatRuntime?
                val registrationContext = context as XpNativeRegistrationContext
                // An invalid email skips the consent check and logs in at once.
                if (!loginViewModel.emailValid.value) {
                    loginViewModel.login(wechatRuntime, registrationContext)
                } else {
                    val request = wechatRuntime?.disclosure()
                    // The disclosure is stored in the account state instead of logging in only
                    // when it exists and consent is missing; a null runtime always logs in.
                    if (request != null && wechatRuntime?.isNotConsented() == true) {
                        (payload as MutableState<Any?>).value = request
                    } else {
                        loginViewModel.login(wechatRuntime, registrationContext)
                    }
                }
            }
        }
    }
}
