/*
 * Two-step state machine driven by label. Step 0 returns true at once when the check with
 * androidContext gives 0. Otherwise it publishes a new I3.q_2 in permissionState, calls the
 * launcher and calls y on it. Step 1 takes the value it resumes with. The published value crosses
 * the suspension in pendingState and pendingResult. Once y has been called, each exit other than
 * the suspended return sets permissionState back to null, but only if it still holds this very
 * instance.
 */
package app.canvas

import android.content.Context

// Requests RECORD_AUDIO unless it is granted and waits for the answer delivered to the published deferred.
class RecordAudioPermissionCoroutine(
    val androidContext: Context,
    val audioPermissionLauncher: c.j_2,
    val permissionState: N.b0_2,
    completion: q3.d_2,
) : s3.i_2(1, completion), (Any?) -> Any? {
    /**
     * Locals do not survive returning the suspension marker, so step 1 reads these fields instead.
     */
    var pendingState: N.b0_2? = null
    var pendingResult: I3.q_2? = null
    /**
     * 0 before the first run and 1 once y has been called; any other value makes invokeSuspend
     * throw.
     */
    var label = 0

    /**
     * A fresh instance with label 0 is made for every completion, so no step state carries over
     * between runs.
     */
    override fun create(completion: q3.d_2): q3.d_2 {
        return RecordAudioPermissionCoroutine(
            androidContext, audioPermissionLauncher, permissionState, completion,
        )
    }

    override fun invoke(p1: Any?): Any? {
        return (create(p1 as q3.d_2) as RecordAudioPermissionCoroutine).invokeSuspend(m3.p_2.a)
    }

    public override fun invokeSuspend(`$result`: Any?): Any? {
        var result = `$result`
        val state: I3.q_2
        val recordPermissionState: N.b0_2
        when (label) {
            0 -> {
                a1.d_2.D(result)
                if (a1.d_2.h(androidContext, "android.permission.RECORD_AUDIO") == 0) {
                    return true
                }

                val state0 = I3.q_2(true)
                state0.S(null)
                state = state0
                recordPermissionState = permissionState
                recordPermissionState.setValue(state)
                audioPermissionLauncher.H("android.permission.RECORD_AUDIO")
                try {
                    pendingState = recordPermissionState
                    pendingResult = state
                    // These are set before y is called so that a resume, which re-enters at label
                    // 1, finds them in place.
                    label = 1
                    val done = state.y(this)
                    // On suspension, permissionState keeps the published value until the resume.
                    if (done === r3.a_2.COROUTINE_SUSPENDED) {
                        return done
                    }
                    result = done
                } catch (error: Throwable) {
                    // Identity check: a newer value placed by another request is left in place.
                    if (recordPermissionState.getValue() === state) {
                        recordPermissionState.setValue(null)
                    }
                    throw error
                }
            }

            1 -> {
                state = pendingResult!!
                recordPermissionState = pendingState!!
                try {
                    a1.d_2.D(result)
                } catch (error: Throwable) {
                    if (recordPermissionState.getValue() === state) {
                        recordPermissionState.setValue(null)
                    }
                    throw error
                }
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        val granted: Boolean
        try {
            // A non-Boolean result throws here and is rethrown after the same conditional clear.
            granted = result as Boolean
        } catch (error: Throwable) {
            if (recordPermissionState.getValue() === state) {
                recordPermissionState.setValue(null)
            }
            throw error
        }
        if (recordPermissionState.getValue() === state) {
            recordPermissionState.setValue(null)
        }
        return granted
    }
}
