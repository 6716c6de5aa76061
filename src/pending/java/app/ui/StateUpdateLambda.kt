/*
 * Updates or reads the N.b0_2 state it was built with, and kind chooses how the argument is cast,
 * transformed or used. Most kinds store a derived value, but others call a function kept in the
 * state, draw a line, or complete a pending I3.q_2. Kinds using !! throw NullPointerException on a
 * null state, while kind 1 just skips the write. Kind 13 returns the negated readFlag, and every
 * other kind returns Unit.
 */
package app.ui

import app.ledger.ui2.readFlag
import app.jalvenor.RecordingError
import app.jalvenor.setFlagState
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpGeo
import com.ixtanor.core.shared.XpTripItem
import kotlin.jvm.internal.Lambda

class StateUpdateLambda(
    val state: N.b0_2<Any?>?,
    val kind: Int
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(o1: Any?): Any? {
        val state = this.state
        when (kind) {
            0 -> {
                val result = o1 as D.f_2
                state!!.value = if (result.c) result.b else result.a
            }
            1 -> {
                val list = o1 as List<*>?
                state?.value = list
            }
            2 -> {
                val offset = (o1 as f0.c_2).a
                (state!!.value as (Any?) -> Any?).invoke(f0.c_2(offset))
            }
            3 -> {
                val receiver = o1 as F0.k_2
                // Empty or whitespace-only text leaves the receiver untouched.
                if (!(state!!.value as CharSequence).isBlank()) {
                    val value = state.value as String
                    receiver.i(F0.s_2.D, value)
                }
            }
            4 -> {
                val scope = o1 as y0.I_2
                scope.a()
                val strokeWidth = scope.S((state!!.value as o.u_2).a)
                val drawContext = scope.d
                // lineY is f0.f_2.b of the draw size minus half the stroke width, so a value of 40
                // with a stroke of 4 gives 38. The line runs from x 0 to f0.f_2.d of the same
                // size.
                val lineY = f0.f_2.b(drawContext.f()) - strokeWidth / 2
                i0.d_2.y0(
                    scope,
                    (state.value as o.u_2).b,
                    a1.d_2.d(0.0f, lineY),
                    a1.d_2.d(f0.f_2.d(drawContext.f()), lineY),
                    strokeWidth,
                    0.0f,
                    496
                )
            }
            5 -> {
                val coordinates = o1 as w0.t_2
                val bounds = w0.c0_2.e(coordinates)
                state!!.value = bounds.e() > 0.0f && bounds.c() > 0.0f &&
                    bounds.h(w0.c0_2.e(w0.c0_2.f(coordinates)))
            }
            6 -> state!!.value = o1
            7 -> state!!.value = w0.c0_2.e(o1 as w0.t_2)
            8 -> {
                val pair = o1 as Pair<*, *>
                // A new Pair with the same two elements is stored instead of the incoming object.
                state!!.value = Pair(pair.first, pair.second)
            }
            9 -> state!!.value = Pair(null, o1 as NavPoint)
            10 -> state!!.value = w0.c0_2.e(o1 as w0.t_2)
            11 -> {
                val text = o1 as String
                // Drops NUL characters before storing the text
                val builder = StringBuilder()
                for (ch in text) {
                    if (ch != '\u0000') {
                        builder.append(ch)
                    }
                }
                // After H3.l_2.B0 with 200, a trailing high surrogate would be half of a pair, so
                // H3.l_2.b0 with 1 is applied in that case. An empty result is stored as it is.
                val capped = H3.l_2.B0(200, builder.toString())
                val last = if (capped.length != 0) capped[capped.length - 1] else null
                state!!.value = if (last != null && Character.isHighSurrogate(last)) H3.l_2.b0(1, capped) else capped
            }
            12 -> {
                val result = o1 as Boolean
                // A stored I3.p_2 is completed with the result through I3.q_2.V. The state is
                // cleared in every case, so a second call finds nothing to complete.
                val pending = state!!.value as I3.p_2?
                if (pending != null) {
                    (pending as I3.q_2).V(result)
                }
                state.value = null
            }
            13 -> return !readFlag(state!!)
            14 -> {
                // The when has no else branch, so these four RecordingError values must cover the
                // enum. Each maps to the Int stored in the state.
                val messageRes = when (o1 as RecordingError) {
                    RecordingError.PERMISSION_DENIED -> 2131624376
                    RecordingError.EMPTY_TRANSCRIPT -> 2131624372
                    RecordingError.RECORDING_FAILED -> 2131624379
                    RecordingError.TRANSCRIPTION_FAILED -> 2131624381
                }
                state!!.value = messageRes
            }
            15 -> state!!.value = o1 as String
            16 -> state!!.value = (o1 as H0.K_2).d()
            17 -> state!!.value = o1 as Boolean
            // Kinds 18, 19 and 20 share the same update through setFlagState.
            18, 19, 20 -> setFlagState(state!!, o1 as Boolean)
            21 -> state!!.value = o1 as PlaceShareReference
            22 -> state!!.value = o1 as String
            23 -> state!!.value = o1 as XpTripItem
            24 -> state!!.value = (o1 as Number).toLong()
            25 -> state!!.value = o1 as String?
            26 -> {
                val item = o1 as XpTripItem
                val routePoint: XpGeo = item.routePoint
                // Items whose route point has has set to false leave the state unchanged.
                if (routePoint.has) {
                    state!!.value = NavPoint(routePoint.lat, routePoint.lng, item.name)
                }
            }
            27 -> state!!.value = o1 as String
            28 -> state!!.value = o1 as String
            else -> state!!.value = o1 as PlaceShareReference
        }
        return Unit
    }
}
