package app.trip.ui2

import androidx.compose.runtime.MutableState
import com.ixtanor.core.auth.WechatRuntime
import com.ixtanor.core.shared.XpNativeRegistrationContext
import app.login.LoginViewModel

/** Mode 1 of PromptActions (the rest is in src/main): the login entry with its WeChat consent check. */
class PromptActions {
    constructor(
        host: LoginViewModel,
        loginStoreViewModel: WechatRuntime?,
        canvasViewModel: XpNativeRegistrationContext,
        accountState: MutableState<Any?>,
    ) : this(1, host, loginStoreViewModel, canvasViewModel, accountState)

    override fun invoke() {
        when (mode) {
            else -> {
                val loginViewModel = owner as LoginViewModel
                val wechatRuntime = updateStore as WechatRuntime?
                val registrationContext = context as XpNativeRegistrationContext
                // An invalid email goes straight to login without a consent check.
                if (!loginViewModel.emailValid) {
                    loginViewModel.login(wechatRuntime, registrationContext)
                } else {
                    val request = wechatRuntime?.createConsentRequest()
                    // The request goes into the account state only when a runtime exists, returns
                    // a request and reports no consent. Otherwise login proceeds, possibly with a
                    // null runtime.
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
