/*
 * A suspend block that just calls source.resume(), ignoring its scope.
 */
package app.trip.ui

import kotlinx.coroutines.CoroutineScope

class SuspendCallLambda(val source: ResumeSource) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(granted: CoroutineScope) {
        source.resume()
    }
}
