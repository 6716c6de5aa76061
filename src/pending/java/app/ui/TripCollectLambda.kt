/*
 * Runs as a coroutine body over a pointer scope. It builds the press handler TripStateCollector
 * and the tap handler StateUpdateLambda (kind 2), then hands both with the scope to I3.F.e and
 * returns its suspension marker if it gets one. The label field records where a resume picks up: 0
 * means first run, 1 means after that call, and any other value throws.
 */
package app.ui

class TripCollectLambda(
    val scope: N3.d_2,
    val uiState: N.b0_2,
    val onChange: s.k_2,
    val voiceState: N.b0_2,
    continuation: q3.d_2?
) : s3.i_2(2, continuation), z3.e_2 {

    var label: Int = 0
    var collected: Any? = null

    /**
     * Copies the four captured fields into a new instance and stores the argument as collected,
     * which the first run casts to s0.G.
     */
    override fun create(e: Any?, continuation: q3.d_2): q3.d_2 {
        val tripCollectLambda = TripCollectLambda(scope, uiState, onChange, voiceState, continuation)
        tripCollectLambda.collected = e
        return tripCollectLambda
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        // Each invoke runs a new instance, so label and collected start fresh for every call.
        return (create(o as s0.G, o1 as q3.d_2) as TripCollectLambda).invokeSuspend(m3.p_2.a)
    }

    override fun invokeSuspend(o: Any?): Any? {
        val suspended = r3.a_2.COROUTINE_SUSPENDED
        val unit = m3.p_2.a
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            a1.d_2.D(o)
        } else {
            a1.d_2.D(o)
            val pointerScope = collected as s0.G
            val onPress = TripStateCollector(scope, uiState, onChange, null)
            val onTap = StateUpdateLambda(voiceState, 2)
            // The label is set to 1 before the call, so a resume runs a1.d_2.D on the result and
            // returns Unit without repeating the setup.
            label = 1
            // Tap gesture detection with press tracking
            val pressScope = q.b0_2(pointerScope)
            val result = I3.F.e(q.K0_2(pointerScope, onPress, onTap, pressScope, null), this)
            if (result === suspended) {
                return suspended
            }
        }
        return unit
    }
}
