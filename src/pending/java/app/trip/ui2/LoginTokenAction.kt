package app.trip.ui2

class LoginTokenAction(
    val vm: PlanViewModel,
    val navigator: x1.A_2,
    val index: Int,
) : (String) -> Unit {

    override operator fun invoke(token: String) {
        // Index 0 stores a PublicTokenLogin, any other an InviteTokenLogin. The token is set
        // before navigating to "login".
        when (index) {
            0 -> {
                vm.pendingLogin.value = PublicTokenLogin(token)
                x1.A_2.k(navigator, "login", null, 6)
            }
            else -> {
                vm.pendingLogin.value = InviteTokenLogin(token)
                x1.A_2.k(navigator, "login", null, 6)
            }
        }
    }
}
