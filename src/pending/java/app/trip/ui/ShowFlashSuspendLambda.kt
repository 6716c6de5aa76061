/*
 * Suspends while n.c_2.c drives milestoneAnim towards target, using the spec from n.d_2.q. The
 * coroutine resumes through the passed continuation, or continues at once if the call completes
 * without suspending.
 */
package app.trip.ui

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

// Animates milestoneAnim towards the captured target
class ShowFlashSuspendLambda(
    val milestoneAnim: n.c_2,
    val target: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val spec = n.d_2.q(350, 0, null, 6)
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            n.c_2.c(milestoneAnim, target, spec, null, continuation, 12)
        }
    }
}
