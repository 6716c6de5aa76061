/*
 * Signs in with the email and password held in the view model, saves the email to preferences on
 * success and passes the session to the success callback. Any failure becomes a login error, and
 * loading is cleared in every case.
 */
package app.login

import com.ixtanor.core.shared.CoreException

internal suspend fun emailLogin(viewModel: LoginViewModel) {
        viewModel.loading.value = true
        viewModel.error.value = null
        try {
            val session = viewModel.client.authLoginEmail(
                viewModel.email.value,
                viewModel.password.value,
            )
            viewModel.prefs.edit().putString("last_email", viewModel.email.value).apply()
            viewModel.onLoginSuccess?.invoke(session)
        } catch (
            @Suppress("TooGenericExceptionCaught") e: CoreException,
        ) {
            viewModel.error.value = LoginError(R.string.login_failed, e.displayMessage)
        } catch (
            @Suppress("TooGenericExceptionCaught") e: Throwable,
        ) {
            // Cancellation is rethrown so the surrounding coroutine still stops. Any other
            // throwable shows the generic failure with no message.
            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
            viewModel.error.value = LoginError(R.string.login_failed, null)
        } finally {
            viewModel.loading.value = false
        }
    }
