/*
 * Runs as a suspend lambda over a CoroutineScope. It calls L3.A_2.k with repository.a, a v0 value
 * built from k.w_2() and owner, and itself as the continuation, then completes with Unit. invoke
 * goes through create, which builds a fresh instance, so each run starts with label 0.
 */
package app.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class CacheRefreshJob2(
    val owner: w0_2,
    val repository: s.k_2,
    continuation: Continuation<*>?,
) : SuspendLambda(
    2,
    @Suppress("UNCHECKED_CAST")
    (continuation as Continuation<Any?>?),
), (Any?, Any?) -> Any? {
    var label: Int = 0

    override fun create(
        value: Any?,
        completion: Continuation<*>,
    ): Continuation<Unit> {
        return CacheRefreshJob2(owner, repository, completion)
    }

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = (create(p1 as CoroutineScope, p2 as Continuation<*>) as CacheRefreshJob2).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                a1.d_2.D(result)
                // label is set to 1 before the call that may suspend, so a later resume enters
                // state 1 instead of repeating the call.
                label = 1
                val collected = k.w_2()
                val outcome = L3.A_2.k(
                    repository.a,
                    v0(0, collected, owner),
                    this,
                )
                // COROUTINE_SUSPENDED is passed up unchanged; any other result means the call
                // finished and the run ends with Unit.
                return if (outcome === suspended) suspended else Unit
            }
            1 -> {
                a1.d_2.D(result)
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
