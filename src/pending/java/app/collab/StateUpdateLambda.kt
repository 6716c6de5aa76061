/*
 * Sends one callback argument into one shared mutable state, and kind decides how. Most kinds cast
 * the argument and store it. Some kinds store fixed values. A few call a function already held in
 * the state. Kinds 3, 15 and 18 return a value, and all other kinds return Unit. An argument of
 * the wrong type for the chosen kind fails at its cast.
 */
package app.collab

import android.content.res.Configuration
import androidx.compose.runtime.MutableState
import app.jalvenor.ActionRunnable
import app.jalvenor.RecordingError
import com.ixtanor.core.shared.XpCollabMember
import com.ixtanor.core.shared.NavPoint

class StateUpdateLambda(val targetState: MutableState<Any?>, val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                targetState.value = arg as Boolean
                return Unit
            }

            // Kinds 1 and 2 ignore the argument and store true or false.
            1 -> {
                targetState.value = true
                return Unit
            }

            2 -> {
                targetState.value = false
                return Unit
            }

            3 -> {
                // This returns a new ActionRunnable built on the same state with 1 and leaves the
                // state unchanged. Kind 15 does the same with 2.
                return ActionRunnable(targetState, 1)
            }

            4 -> {
                targetState.value = arg as String
                return Unit
            }

            5 -> {
                targetState.value = arg as XpCollabMember
                return Unit
            }

            6 -> {
                targetState.value = arg as XpCollabMember
                return Unit
            }

            7 -> {
                targetState.value = arg as String
                return Unit
            }

            // A string of exactly 200 characters is still stored. One of 201 characters leaves the
            // earlier value in place.
            8 -> {
                // Input longer than 200 characters is ignored.
                if ((arg as String).length <= 200) {
                    targetState.value = arg
                }
                return Unit
            }

            9 -> {
                targetState.value = arg as Boolean
                return Unit
            }

            10 -> {
                targetState.value = arg as String
                return Unit
            }

            11 -> {
                targetState.value = arg as String
                return Unit
            }

            12 -> {
                // A new Pair is built from the argument's two parts, and either part may be null.
                val (start, end) = arg as Pair<NavPoint?, NavPoint?>
                targetState.value = Pair(start, end)
                return Unit
            }

            13 -> {
                // Only the second point comes in, so the first part is always reset to null.
                targetState.value = Pair(null, arg as NavPoint)
                return Unit
            }

            // The state must already hold a no-argument function. It is called, and the state is
            // not changed.
            14 -> {
                (targetState.value as Function0<Unit>).invoke()
                return Unit
            }

            15 -> {
                return ActionRunnable(targetState, 2)
            }

            16 -> {
                val result = arg as Boolean
                // The state is cleared after any stored value has been used. A repeated call then
                // finds null and only clears it again.
                val recordingJob = targetState.value
                if (recordingJob != null) {
                    (recordingJob as I3.q_2).V(result)
                }
                targetState.value = null
                return Unit
            }

            17 -> {
                val recordingError = arg as RecordingError
                // This stores a string resource id, not text, with one message for each recording
                // error value.
                targetState.value = when (recordingError) {
                    RecordingError.PERMISSION_DENIED -> R.string.canvas_voice_permission_denied
                    RecordingError.EMPTY_TRANSCRIPT -> R.string.canvas_voice_empty_transcript
                    RecordingError.RECORDING_FAILED -> R.string.canvas_voice_recording_failed
                    RecordingError.TRANSCRIPTION_FAILED -> R.string.canvas_voice_transcription_failed
                }
                return Unit
            }

            18 -> {
                // The state must hold a Float-to-Float function. The number is converted with
                // toFloat, so an Int 3 is passed as 3.0f, and the function's result is returned.
                return (targetState.value as Function1<Float, Float>).invoke(((arg as Number).toFloat()))
            }

            else -> {
                // Any kind not listed stores a new Configuration copied from the argument, so
                // later changes to the argument do not reach the stored value.
                targetState.value = Configuration(arg as Configuration)
                return Unit
            }
        }
    }
}
