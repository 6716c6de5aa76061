/*
 * Turns the host's pending event into a navigation, but only when handling is enabled and a
 * deep-link token is present. Public shares and invitations navigate by their own token. An email
 * binding instead stores an EmailVerification in the shared account state and then opens the
 * account host.
 */
package app.trip.ui2

import account.session.EmailVerification
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

class DeepLinkTokenHandler(
    private val enabled: Boolean,
    private val token: String?,
    private val host: PlanViewModel,
    private val navController: NavHostController,
    private val accountState: MutableState<Any?>,
) {
    fun handle() {
        if (!enabled || token == null) return
        val share = host.eventState.value
        when (share) {
            is PublicShare -> {
                // Each branch clears the event before navigating, so a later call does not act on
                // the same share again.
                host.setEvent(null)
                val shareToken = share.token
                navController.navigate("public/$shareToken?autocollect=false")
            }
            is Invitation -> {
                host.setEvent(null)
                val inviteToken = share.token
                navController.navigate("invite/$inviteToken")
            }
            is EmailBind -> {
                host.setEvent(null)
                accountState.value = EmailVerification(share.email)
                navController.navigate("account-host", CanvasOptions.accountHostOptions)
            }
            else -> Unit
        }
    }
}
