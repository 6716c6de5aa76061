/*
 * Runs one parkingPut call on the given CoreClientApi as a suspend lambda, with create as the
 * state label. invoke builds a fresh copy through create(completion) and starts it. The first step
 * passes this instance as the continuation and returns either the value or COROUTINE_SUSPENDED. A
 * later resume re-enters invokeSuspend with label 1 and returns the delivered result, rethrowing a
 * failure.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpParkingPoint
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda

class ParkingPutContinuation(
    val disableOverscrollInParentScroll: CoreClientApi?,
    val label: String?,
    val resumeWith: XpParkingPoint?,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), Function1<Continuation<Any?>, Any?> {

    var create: Int = 0

    override fun invoke(completion: Continuation<Any?>): Any? {
        return (create(completion) as ParkingPutContinuation).invokeSuspend(Result.success(Unit))
    }

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return ParkingPutContinuation(disableOverscrollInParentScroll, label, resumeWith, completion as Continuation<Any?>)
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (create) {
            0 -> {
                result.getOrThrow()
                create = 1
                // The label is set to 1 before the call so a resume takes the result branch; the
                // API field must be non-null.
                val response = disableOverscrollInParentScroll!!.parkingPut(label, resumeWith, this)
                if (response === suspended) {
                    return suspended
                }
                return response
            }
            1 -> {
                result.getOrThrow()
                return result.getOrThrow()
            }
        }
        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
}
