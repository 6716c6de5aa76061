package app.trip.ui2

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/** Sends a session that cannot create trips to sign in; login's back returns to trips. */
class RedirectEffect(val controller: NavHostController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.navigate("login")
    }
}
