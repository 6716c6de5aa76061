package app.trip.ui2

import androidx.navigation.NavHostController

class LoginTokenAction(
    val vm: PlanViewModel,
    val navigator: NavHostController,
    val index: Int,
) : (String) -> Unit {

    override operator fun invoke(token: String) {
        // Index 0 stores a PublicShare, any other an Invitation. The token is set
        // before navigating to "login".
        when (index) {
            0 -> {
                vm.pendingResult.value = PublicShare(token)
                navigator.navigate("login")
            }
            else -> {
                vm.pendingResult.value = Invitation(token)
                navigator.navigate("login")
            }
        }
    }
}
