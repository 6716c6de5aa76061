package app.trip.ui2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.webview.SessionIdentity
import kotlin.jvm.internal.Lambda
import dalvorix.PageTracker

/** Merged no-argument lambda bodies over a [PlanViewModel]; [kind] selects which one runs. */
class SessionStateLambda(val owner: PlanViewModel, val kind: Int) :
    Lambda<Any?>(0),
    Function0<Any?> {
    /**
     * Each kind reads owner at call time, so the results follow the view model's current state.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // A new PageTracker is built on every call.
                return PageTracker(owner.client)
            }
            1 -> {
                // The job runs in viewModelScope, so it is cancelled when the view model is
                // cleared. The call returns without waiting for it, and a late run skips the reload
                // once the owner is cleared.
                owner.viewModelScope.launch { if (!owner.cleared) owner.loadCanvas() }
                return Unit
            }
            2 -> {
                // With no session this gives 0L.
                return owner.getSession()?.generation ?: 0L
            }
            3 -> {
                // This is null when there is no session or the session is not signed in.
                return owner.getSession()?.let { session ->
                    session.takeIf { it.signedIn }
                }?.userId
            }
            4 -> {
                owner.loadCanvas()
                return Unit
            }
            5 -> {
                owner.consumePendingShare()
                return Unit
            }
            // Kinds 6, 9 and every kind not listed build the same SessionIdentity, with generation
            // 0L when there is no session.
            6 -> {
                return SessionIdentity(
                    owner.getUserName().orEmpty(),
                    owner.getSession()?.generation ?: 0L,
                )
            }
            7 -> {
                // Kinds 7 and 8 return the same pair.
                return Pair(
                    owner.isTrips(),
                    owner.getPendingShare(),
                )
            }
            8 -> {
                return Pair(
                    owner.isTrips(),
                    owner.getPendingShare(),
                )
            }
            9 -> {
                return SessionIdentity(
                    owner.getUserName().orEmpty(),
                    owner.getSession()?.generation ?: 0L,
                )
            }
            else -> {
                return SessionIdentity(
                    owner.getUserName().orEmpty(),
                    owner.getSession()?.generation ?: 0L,
                )
            }
        }
    }
}
