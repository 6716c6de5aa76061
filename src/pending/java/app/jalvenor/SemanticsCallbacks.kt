/*
 * Bundles twenty-two single-argument callbacks into one class, chosen by mode. The companion
 * object creates one shared instance for each mode from 0 to 21, each with arity 1. invoke casts
 * p1 to the type its mode expects, so an argument of the wrong type throws ClassCastException.
 * Several modes ignore the argument and return Unit or null. The others build a MediaRecorder,
 * test a string, convert a number, or forward the argument to another call.
 */
package app.jalvenor

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import com.ixtanor.core.shared.XpCanvasDay
import kotlin.jvm.internal.Lambda

/** 按 mode 分派的单参回调，各实例见伴生对象。 */
class SemanticsCallbacks(arity: Int, private val mode: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> Unit
            1 -> Unit
            // Android 12 起用带 Context 的构造
            2 -> {
                val context = p1 as Context
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context)
                else MediaRecorder()
            }
            3 -> {
                // Modes 3 and 11 make the same call, drop its result and return Unit.
                F0.u_2.e(p1 as F0.k_2)
                Unit
            }
            // Modes 4 and 19 are identical: both return the result of the same call on the day's
            // stops.
            4 -> n3.k_2.S((p1 as XpCanvasDay).stops)
            // The result is true only when the string has a non-whitespace character. For example,
            // " a " gives true and "   " gives false.
            5 -> !(p1 as String).isBlank()
            6 -> Unit
            // Modes 7 to 10 return null instead of Unit.
            7 -> null
            8 -> null
            9 -> null
            10 -> null
            11 -> {
                F0.u_2.e(p1 as F0.k_2)
                Unit
            }
            // 帧回调，不做事
            12 -> Unit
            13 -> {
                F0.u_2.g(p1 as F0.k_2, true)
                Unit
            }
            14 -> Unit
            15 -> Unit
            16 -> Unit
            17 -> Unit
            // Any Number becomes a Long. A Double is truncated, so 3.7 becomes 3.
            18 -> (p1 as Number).toLong()
            19 -> n3.k_2.S((p1 as XpCanvasDay).stops)
            // Mode 20 gives plain digits, so 7 becomes "7". The else branch, which covers mode 21,
            // pads to two digits, so 7 becomes "07" and 123 stays "123".
            20 -> (p1 as Number).toInt().toString()
            else -> String.format("%02d", (p1 as Number).toInt())
        }
    }

    companion object {

        @JvmField
        val CLEAR_SEMANTICS_0 = SemanticsCallbacks(1, 0)

        @JvmField
        val CLEAR_SEMANTICS_1 = SemanticsCallbacks(1, 1)

        @JvmField
        val CLEAR_SEMANTICS_2 = SemanticsCallbacks(1, 2)

        @JvmField
        val CLEAR_SEMANTICS_3 = SemanticsCallbacks(1, 3)

        @JvmField
        val CLEAR_SEMANTICS_4 = SemanticsCallbacks(1, 4)

        @JvmField
        val CLEAR_SEMANTICS_5 = SemanticsCallbacks(1, 5)

        @JvmField
        val CLEAR_SEMANTICS_6 = SemanticsCallbacks(1, 6)

        @JvmField
        val CLEAR_SEMANTICS_7 = SemanticsCallbacks(1, 7)

        @JvmField
        val CLEAR_SEMANTICS_8 = SemanticsCallbacks(1, 8)

        @JvmField
        val CLEAR_SEMANTICS_9 = SemanticsCallbacks(1, 9)

        @JvmField
        val CLEAR_SEMANTICS_10 = SemanticsCallbacks(1, 10)

        @JvmField
        val CLEAR_SEMANTICS_11 = SemanticsCallbacks(1, 11)

        @JvmField
        val CLEAR_SEMANTICS_12 = SemanticsCallbacks(1, 12)

        @JvmField
        val CLEAR_SEMANTICS_13 = SemanticsCallbacks(1, 13)

        @JvmField
        val CLEAR_SEMANTICS_14 = SemanticsCallbacks(1, 14)

        @JvmField
        val CLEAR_SEMANTICS_15 = SemanticsCallbacks(1, 15)

        @JvmField
        val CLEAR_SEMANTICS_16 = SemanticsCallbacks(1, 16)

        @JvmField
        val CLEAR_SEMANTICS_17 = SemanticsCallbacks(1, 17)

        @JvmField
        val CLEAR_SEMANTICS_18 = SemanticsCallbacks(1, 18)

        @JvmField
        val CLEAR_SEMANTICS_19 = SemanticsCallbacks(1, 19)

        @JvmField
        val CLEAR_SEMANTICS_20 = SemanticsCallbacks(1, 20)

        @JvmField
        val CLEAR_SEMANTICS_21 = SemanticsCallbacks(1, 21)
    }
}
