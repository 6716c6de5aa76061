/*
 * Continuation that, on resume, keeps the result, sets the sign bit of labelBits and calls
 * B3.a_2.G again with itself; capturedRef is not touched here.
 */
package app.jalvenor

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumeContinuation(completion: Continuation<Any?>) : ContinuationImpl(completion) {
    var capturedRef: kotlin.jvm.internal.w_2? = null
    var result: Any? = null
    var labelBits = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        labelBits = labelBits or Int.MIN_VALUE
        return B3.a_2.G(null, this)
    }
}
