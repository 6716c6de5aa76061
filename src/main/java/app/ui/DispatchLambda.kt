@file:Suppress("UNCHECKED_CAST")

package app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.jalvenor.CanvasDetailViewModel
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem
import kotlin.jvm.internal.Lambda

/**
 * Single-argument lambda shared by several call sites; [kind] selects which behaviour runs,
 * the three captured values are kept in [owner], [arg] and [arg2].
 */
class DispatchLambda(
    @JvmField val owner: Any?,
    @JvmField val arg: Any?,
    @JvmField val arg2: Any?,
    @JvmField val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * onLengthChange becomes owner, viewModel becomes arg and key becomes arg2, matching the casts
     * in kind 14.
     */
    constructor(viewModel: CanvasDetailViewModel, key: String, onLengthChange: (Int) -> Unit)
            : this(onLengthChange, viewModel, key, 14)

    /**
     * A MutableState passed third binds to this constructor instead of the primary one, because it
     * is the more specific overload, so the state lands in arg and the second parameter lands in
     * arg2.
     */
    constructor(owner: Any?, arg2: Any?, state: MutableState<*>, kind: Int)
            : this(owner, state, arg2, kind)

    /**
     * kind selects the branch, and each branch casts owner, arg and arg2 to its own types.
     * Building an instance with a kind whose branch expects other types fails with
     * ClassCastException when it is invoked.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            14 -> {
                val text = p1 as String
                (arg as CanvasDetailViewModel).memoDrafts.put(arg2 as String, text)
                (owner as (Int) -> Unit).invoke(text.length)
                return Unit
            }
            16 -> {
                val item = p1 as XpTripItem
                (arg as MutableState<XpTripItem>).value = item
                val index = (owner as XpCanvasDay).index
                (arg2 as MutableIntState).intValue = index
                return Unit
            }
            else -> throw IllegalStateException("kind $kind is in the pending part of this class")
        }
    }
}
