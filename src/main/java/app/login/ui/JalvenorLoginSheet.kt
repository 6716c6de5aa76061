/*
 * Login screen with two paths, e-mail and password or WeChat, both ending in the view model's
 * onLoginSuccess callback, which the sheet attaches on entry and removes on exit. The fields, the
 * terms checkbox, loading and error all live in LoginViewModel's states, and this screen only
 * reads and writes them. WeChat first passes through a consent step. PromptActions may put a
 * disclosure into consentRequest, and while it is there the whole form is replaced by that
 * disclosure. Consenting records the consent through the shell bridge, and only if that succeeds
 * is LoginViewModel.login called. Each failure is also reported once to onNotice.
 */
package app.login.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.account.DisclosureContent
import app.bridge.WechatDisclosure
import app.login.LoginViewModel
import app.login.R
import app.login.emailLogin
import app.notice.JalvenorNotice
import app.shell.LocalShellBridge
import app.trip.ui2.PromptActions
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpSession
import kotlinx.coroutines.launch

/**
 * The login screen over [viewModel]: e-mail and password through emailLogin, WeChat through
 * LoginViewModel.login with the shell's ConsentManager, once the terms are agreed to and the WeChat
 * SDK's disclosure consented to. [onSuccess] gets the new session.
 */
@Composable
fun JalvenorLoginSheet(
    onSuccess: (XpSession) -> Unit,
    onCancel: () -> Unit,
    onNotice: (JalvenorNotice) -> Unit = {},
    viewModel: LoginViewModel,
    registrationContext: XpNativeRegistrationContext,
) {
    // May be null, and then the consent dialog is never shown, even when a disclosure is pending.
    val bridge = LocalShellBridge.current
    val scope = rememberCoroutineScope()
    // Both login paths report through onLoginSuccess; it is detached when the sheet leaves.
    DisposableEffect(viewModel, onSuccess) {
        // Setting it again when viewModel or onSuccess changes replaces the old callback.
        viewModel.onLoginSuccess = onSuccess
        onDispose { viewModel.onLoginSuccess = null }
    }
    // Read once per composition; while true it disables both the e-mail submit and the WeChat
    // button.
    val loading = viewModel.loading.value
    // A failed attempt is reported once as a notice; the roadbooks shell shows it in a dialog.
    val failure = viewModel.error.value
    // LoginError is a data class, so a new error equal to the last one does not restart the effect
    // and no second notice is sent.
    LaunchedEffect(failure) { if (failure != null) onNotice(JalvenorNotice(failure.messageRes, failure.detail)) }
    // The WeChat SDK's disclosure, while it waits for the user's consent.
    val consentRequest = remember { mutableStateOf<Any?>(null) }
    // Anything other than a WechatDisclosure or null stored here makes this cast throw.
    val pending = consentRequest.value as WechatDisclosure?
    if (pending != null && bridge != null) {
        // DisclosureContent returns a composable that is called at once; the first lambda handles
        // consent and the second handles dismissal.
        DisclosureContent(
            pending,
            {
                // Cleared before recording, so the dialog closes whether or not the consent is
                // stored.
                consentRequest.value = null
                // The consent is stored only for the generation, account and version shown.
                if (bridge.recordConsent(pending.generation, pending.userId, pending.version)) viewModel.login(bridge, registrationContext)
            },
            { consentRequest.value = null },
        )()
        return
    }
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The e-mail is trimmed on every keystroke, so a space cannot be typed into it at all.
            OutlinedTextField(
                value = viewModel.email.value,
                onValueChange = { viewModel.email.value = it.trim() },
                modifier = Modifier.fillMaxWidth().testTag("login.email"),
                label = { Text(stringResource(R.string.login_email_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )
            // The password is stored exactly as typed, spaces included.
            OutlinedTextField(
                value = viewModel.password.value,
                onValueChange = { viewModel.password.value = it },
                modifier = Modifier.fillMaxWidth().testTag("login.password"),
                label = { Text(stringResource(R.string.login_password_hint)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            )
            // The error is also shown inline: the resource's text, then the core's detail on a new
            // line when there is one.
            val error = viewModel.error.value
            if (error != null) {
                Text(
                    listOfNotNull(stringResource(error.messageRes), error.detail).joinToString("\n"),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.testTag("login.error"),
                )
            }
            // Runs on the composition's scope, so leaving the sheet cancels a login still running.
            Button(
                onClick = { scope.launch { emailLogin(viewModel) } },
                modifier = Modifier.fillMaxWidth().testTag("login.email.submit"),
                enabled = !loading && viewModel.email.value.isNotEmpty() && viewModel.password.value.isNotEmpty(),
            ) {
                // The spinner takes the label's place while loading.
                if (loading) CircularProgressIndicator(Modifier.padding(2.dp), strokeWidth = 2.dp) else Text(stringResource(R.string.account_email_flow_button))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox is bound to emailValid, the terms agreement, and any change to it
                // also hides the consent error below.
                Checkbox(
                    viewModel.emailValid.value,
                    { viewModel.emailValid.value = it; viewModel.emailErrorShown.value = false },
                    Modifier.testTag("login.agree"),
                )
                Text(stringResource(R.string.login_agree_terms), style = MaterialTheme.typography.bodySmall)
            }
            // Shown while emailErrorShown is true and hidden as soon as the checkbox changes.
            if (viewModel.emailErrorShown.value) {
                Text(stringResource(R.string.error_consent), color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("login.agree.error"))
            }
            OutlinedButton(
                // Agreed to the terms, WeChat asks for the SDK consent first; LoginViewModel.login
                // reports a missing agreement itself.
                onClick = PromptActions(viewModel, bridge, registrationContext, consentRequest),
                modifier = Modifier.fillMaxWidth().testTag("login.wechat"),
                enabled = !loading,
            ) { Text(stringResource(R.string.me_wechat_login)) }
            // Cancel only calls onCancel and leaves all of the view model's state as it is.
            TextButton(onCancel, Modifier.testTag("login.cancel")) { Text(stringResource(R.string.action_cancel)) }
        }
    }
}
