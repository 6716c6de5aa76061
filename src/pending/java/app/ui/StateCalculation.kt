/*
 * Bundles several one-argument callbacks into one function object. caseIndex chooses the branch,
 * and receiver, state, extra and offset supply its inputs through casts. Cases 0 and 1 run the
 * same steps with q.Y_2.Horizontal or q.Y_2.Vertical, then place the result shifted by the rounded
 * negative of a value read from caller.a.a. Case 2 rejects reads of the receiver itself and
 * records the smaller of two depths per value. Cases 3 and 4 return a Boolean or null, and every
 * other index places an array of children one by one.
 */
package app.ui

import app.sheet.FocusResultCallback
import java.io.Serializable

/** Several one-argument callbacks in one class; [caseIndex] selects which one runs. */
class StateCalculation : (Any?) -> Any? {
    val caseIndex: Int
    val receiver: Any?
    val state: Any?
    val extra: Any?
    val offset: Int

    /**
     * The two constructors differ only in the order of extra and offset, and the first takes extra
     * as Serializable?, so the argument types choose the overload; both set the same fields.
     */
    constructor(
        receiver: Any?,
        state: Any?,
        offset: Int,
        extra: Serializable?,
        caseIndex: Int,
    ) {
        this.caseIndex = caseIndex
        this.receiver = receiver
        this.state = state
        this.offset = offset
        this.extra = extra
    }

    constructor(
        receiver: Any?,
        state: Any?,
        extra: Any?,
        offset: Int,
        caseIndex: Int,
    ) {
        this.caseIndex = caseIndex
        this.receiver = receiver
        this.state = state
        this.extra = extra
        this.offset = offset
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val scope = value as w0.W_2
                val caller = state as l0_2
                val text = caller.b
                val style = (caller.d.invoke() as h1_2?)?.a
                val measurable = receiver as w0.L_2
                // Only case 0 reads the layout direction; case 1 always passes false in that
                // position.
                val isRtl = measurable.getLayoutDirection() == T0.k_2.Rtl
                val constraints = extra as w0.X_2
                val newConstraints = q0_2.j(
                    measurable,
                    text,
                    caller.c,
                    style,
                    isRtl,
                    constraints.d,
                )

                val scroller = caller.a
                scroller.a(q.Y_2.Horizontal, newConstraints, offset, constraints.d)
                // The value is negated before rounding, so 12.6 gives -13 and 12.5 gives -12,
                // because Math.round rounds halves up.
                w0.W_2.f(scope, constraints, Math.round(-scroller.a.e()), 0)
                Unit
            }
            1 -> {
                val scope = value as w0.W_2
                val caller = state as t1_2
                val text = caller.b
                val style = (caller.d.invoke() as h1_2?)?.a
                val constraints = extra as w0.X_2
                val newConstraints = q0_2.j(
                    receiver as w0.L_2,
                    text,
                    caller.c,
                    style,
                    false,
                    constraints.d,
                )

                val scroller = caller.a
                // Unlike case 0, the last argument here is constraints.e, and the shift goes to
                // the second position.
                scroller.a(q.Y_2.Vertical, newConstraints, offset, constraints.e)
                w0.W_2.f(scope, constraints, 0, Math.round(-scroller.a.e()))
                Unit
            }
            2 -> {
                // The identity check runs before the type check, so the receiver itself is
                // rejected even when it is an X.B_2.
                if (value === receiver as N.E_2) {
                    throw IllegalStateException("A derived state calculation cannot read itself")
                }
                if (value is X.B_2) {
                    // Example: state.a 5 and offset 2 give depth 3. A recorded depth of 1 stays 1,
                    // while an unrecorded value, which counts as Int.MAX_VALUE, is stored with 3.
                    val currentDepth = (state as V.c_2).a - offset
                    val set = extra as k.v_2
                    val index = set.c(value)
                    val recordedDepth = if (index >= 0) set.c[index] else Int.MAX_VALUE
                    set.g(
                        kotlin.math.min(currentDepth, recordedDepth),
                        value,
                    )
                }
                Unit
            }
            3 -> {
                val placement = value as w0.d_2
                val key = extra as FocusResultCallback
                val sameStyle = e0.f_2.H(receiver as e0.w_2, state as e0.w_2, offset, key)
                // Gives null only when the comparison is false and placement.a() is true; a true
                // result is returned whatever placement.a() says.
                if (sameStyle || !placement.a()) sameStyle else null
            }
            4 -> {
                val placement = value as w0.d_2
                val offsetKey = extra as FocusResultCallback
                val text = receiver as e0.w_2
                val cache = state as f0.d_2
                val sameParagraph = e0.f_2.G(offset, offsetKey, text, cache)
                // Same rule as case 3: a false result becomes null when placement.a() is true.
                if (sameParagraph || !placement.a()) sameParagraph else null
            }
            else -> {
                val scope = value as w0.W_2
                val children = receiver as Array<w0.X_2>
                var childIndex = 0
                children.forEach { placeable ->
                    val nextChildIndex = childIndex + 1
                    val parentData = placeable.t()
                    val parentDataAlignmentAware =
                        (parentData as? t.l0_2)
                    val policy = state as t.n0_2
                    val crossAxisAlignment = parentDataAlignmentAware?.c
                    // Parent data that is not a t.l0_2, or one whose c is null, falls back to
                    // policy.b, called with 0 and the same offset - placeable.e.
                    val alignment = if (crossAxisAlignment != null) {
                        crossAxisAlignment.c(offset - placeable.e, T0.k_2.Ltr)
                    } else {
                        policy.b.a(0, offset - placeable.e)
                    }
                    // extra must hold one IntArray entry per child, read in array order; a shorter
                    // array throws ArrayIndexOutOfBoundsException.
                    w0.W_2.d(
                        scope,
                        placeable,
                        (extra as IntArray)[childIndex],
                        alignment,
                    )
                    childIndex = nextChildIndex
                }
                Unit
            }
        }
    }
}
