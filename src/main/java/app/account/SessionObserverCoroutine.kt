/*
 * Starts the plan view model's canvas load and suspends until that job completes.
 */
package app.account

import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.XpSession

class SessionObserverCoroutine(private val repository: PlanViewModel) {
    suspend fun observe(session: XpSession) {
        val job = repository.loadCanvas()
        job.join()
    }
}
