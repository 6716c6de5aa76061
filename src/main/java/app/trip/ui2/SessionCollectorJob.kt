/*
 * Reads the client's auth state while load requests are pending and applies each accepted session
 * to the view model. A read is kept only if no newer request arrived and its generation is not
 * older than the last one applied. An account change clears or carries over pending share state
 * and resets navigation before the session is published.
 */
package app.trip.ui2

import app.elnotra.CityImageSessionHolder
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpSession
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Drains the [PlanViewModel.loadRequested] flag: each wakeup reads the
 * [XpSession] via `client.authState()` and applies it. A burst of requests
 * collapses into at most one pending read.
 */
internal suspend fun collectSessions(owner: PlanViewModel) {
    val clientSessions: CoreClientApi = owner.client
    while (!owner.cleared) {
        if (!owner.loadRequested) {
            return
        }
        // Cleared before the read so a request arriving mid-read sets it again and forces another
        // pass.
        owner.loadRequested = false
        var session: XpSession? = null
        try {
            session = clientSessions.authState()
        } catch (e: CancellationException) {
            // Rethrown so the catch below does not swallow coroutine cancellation.
            throw e
        } catch (ignored: Exception) {
            // a failed read leaves the session unset
        }
        // Stops here if cancelled during the read, so no result is applied after cancellation.
        coroutineContext.ensureActive()
        // a newer request supersedes this read
        if (owner.cleared || owner.loadRequested) {
            continue
        }
        // Failed reads and sessions older than the last applied generation are dropped.
        if (session != null && session.generation >= owner.generation) {
            owner.generation = session.generation
            CityImageSessionHolder.update(owner.cityPhotos, owner.client, session)
            // E.g. user 42 at generation 7 gives "42:7", so a new generation of a signed-in user
            // counts as an account change.
            val accountScope = if (session.signedIn) "${session.userId}:${session.generation}" else "guest"
            val sameAccount = accountScope == owner.getUserName()
            // Only a guest signing in with a pending share carries it over: the nonce is kept and
            // the invite is rescoped.
            val carryOver = !sameAccount && owner.getUserName() == "guest" && session.signedIn && owner.getPendingShare() != null
            if (!sameAccount) {
                if (carryOver) {
                    val pendingShare = owner.getPendingShare()
                    owner.pendingNonce = pendingShare?.documentNonce
                    val jalvenorIntent = owner.pendingInvite
                    owner.pendingInvite = jalvenorIntent?.copy(accountScope = accountScope)
                } else {
                    owner.pendingNonce = null
                    owner.pendingInvite = null
                    owner.setPendingShare(null)
                    owner.handledKeys.clear()
                }
            }
            val sameSession = sameAccount && session.generation == (owner.getSession()?.generation ?: 0L)
            if (!sameSession) {
                val currentNonce = if (carryOver) owner.getPendingShare()?.documentNonce else null
                val pendingAuth = owner.pendingAuth
                // The pending auth pair is cleared and its callback run unless its nonce matches
                // the carried-over share's nonce.
                if (pendingAuth != null && pendingAuth.first != currentNonce) {
                    owner.pendingAuth = null
                    pendingAuth.second.invoke()
                }
            }
            if (!sameAccount) {
                owner.jobTracker.clear()
                val value = owner.sessionState
                value.cancelActiveVisit()
                value.navigationId += 1L
                // Captured before cancelling so the job restarts on the reset state.
                val wasRunning = value.enabled && value.pendingJob?.isActive == true
                value.pendingJob?.cancel(null)
                value.pendingJob = null
                value.pageStack.clear()
                value.pendingKeys.clear()
                if (wasRunning) {
                    value.startJob()
                }
                owner.userName.value = accountScope
            }
            owner.session.value = session
            owner.isTripsFlag.value = session.signedIn
            val tripMetricsCollector = owner.analytics
            if (tripMetricsCollector != null) {
                val generation = session.generation
                if (tripMetricsCollector.active && tripMetricsCollector.flushJob != null) {
                    if (tripMetricsCollector.lastGeneration != generation) {
                        val lastGeneration = tripMetricsCollector.lastGeneration
                        // Compared unsigned, so a negative generation counts as newer than any
                        // non-negative one.
                        if (lastGeneration != null && generation.toULong() >= lastGeneration.toULong()) {
                            tripMetricsCollector.flush()
                            tripMetricsCollector.lastGeneration = generation
                        }
                    }
                }
            }
        }
    }
}
