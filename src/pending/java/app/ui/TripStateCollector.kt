/*
 * Handles one press from start to release. e makes a new instance for each press, storing the
 * press scope and the packed position. On its first run the body passes ZoomLevelHolder (built
 * with that position) to I3.F.s, then suspends on the press scope's b(). When b() returns, its
 * Boolean goes to PressReleaseLambda through I3.F.s, and the body returns Unit.
 */
package app.ui

class TripStateCollector(
    val scope: N3.d_2,
    val uiState: N.b0_2,
    val onChange: s.k_2,
    continuation: q3.d_2?
) : s3.i_2(3, continuation), z3.f_2 {

    var label: Int = 0
    var stateFlow: q.b0_2? = null
    /**
     * The press position, as the Long read from field a of the f0.c_2 argument.
     */
    var value: Long = 0L

    override fun e(o: Any?, o1: Any?, o2: Any?): Any? {
        val pressScope = o as q.b0_2
        val position = (o1 as f0.c_2).a
        val continuation = o2 as q3.d_2
        val tripStateCollector = TripStateCollector(scope, uiState, onChange, continuation)
        tripStateCollector.stateFlow = pressScope
        tripStateCollector.value = position
        // Each call gets its own instance, so label starts at 0 and the start step runs once per
        // press.
        return tripStateCollector.invokeSuspend(m3.p_2.a)
    }

    override fun invokeSuspend(o: Any?): Any? {
        val suspended = r3.a_2.COROUTINE_SUSPENDED
        var result = o
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            a1.d_2.D(result)
        } else {
            a1.d_2.D(result)
            // Press started: report it, then wait for release or cancellation
            I3.F.s(scope, null, null, ZoomLevelHolder(uiState, value, onChange, null), 3)
            // label 1 makes a resume skip the start step and cast the resumed value to Boolean.
            label = 1
            // stateFlow is set only by e, so running invokeSuspend on an instance not built by e
            // fails here on the !! check.
            result = stateFlow!!.b(this)
            if (result === suspended) {
                return suspended
            }
        }
        val released = result as Boolean
        // The Boolean from b() is passed on unchanged, and the same scope, uiState and onChange
        // reach both lambdas.
        I3.F.s(scope, null, null, PressReleaseLambda(uiState, released, onChange, null), 3)
        return m3.p_2.a
    }
}
