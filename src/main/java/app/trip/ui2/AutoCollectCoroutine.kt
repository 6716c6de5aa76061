package app.trip.ui2

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixtanor.core.shared.XpSession
import kotlinx.coroutines.Job

/**
 * Runs only after job completes, then acts on the pending token event if nothing changed
 * meanwhile.
 */
suspend fun autoCollectCoroutine(
    job: Job,
    navHost: NavHostController,
    entry: NavBackStackEntry,
    session: XpSession?,
    screen: PlanViewModel
) {
    // Wait for the running job to finish.
    job.join()
    // Navigation guard: bail if this entry is no longer on top.
    if (navHost.currentBackStackEntry !== entry) return
    // Session guard: bail if the user switched or signed out meanwhile.
    if (session == null || !session.signedIn) return
    if (screen.getSession()?.userId != session.userId) return
    // Generation check also catches the same user signing out and back in.
    if (screen.getSession()?.generation != session.generation) return
    // Consume: read pending event and clear it so it is handled only once.
    val pending = screen.eventState.value
    // Cleared before navigating so a later run cannot handle the same event again.
    screen.eventState.value = null
    when (pending) {
        is PublicShare -> {
            navHost.navigate("public/${pending.token}?autocollect=true", CanvasOptions.publicJalvenor)
        }
        is Invitation -> {
            navHost.navigate("invite/${pending.token}", CanvasOptions.inviteFailure)
        }
        else -> {
            // No pending event.
            navHost.popBackStack()
        }
    }
}
