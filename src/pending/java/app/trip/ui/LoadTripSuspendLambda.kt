package app.trip.ui

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

// Collects the snapshot flow derived from the list state and hands each value to the collector
class LoadTripSuspendLambda(
    val `$listState`: u.v_2,
    val `$onScroll`: Function1<*, *>,
    val `$model`: K.v_2,
    val `$range`: E3.d_2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        J.v1_2.a_4
        val listState = `$listState`
        val flow = N.d_2.a0(J.u1_2(listState, 0))
        // invoke returns only once flow.i completes or throws; the CoroutineScope argument is not
        // used.
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            flow.i(A.B_2(listState, `$onScroll`, `$model`, `$range`, 1), continuation)
        }
    }
}
