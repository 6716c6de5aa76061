/*
 * Backs five typed callbacks with one (Any?) -> Any? class: each companion value is an instance
 * with its own kind, cast to the function type its callers need. Kind 0 returns the string and
 * kind 2 returns a Long; the others only check the argument's type and return Unit.
 */
package app.zalvera

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import app.webview.ReadingViewport

// One function object shared by several callbacks; [kind] selects what it does.
@Suppress("UNCHECKED_CAST")
class ActionInvoker(
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * A wrong argument type throws ClassCastException here, not in the companion, because function
     * type casts are unchecked.
     */
    override fun invoke(input: Any?): Any? =
        when (kind) {
            0 -> input as String
            1 -> {
                input as SemanticsPropertyReceiver
                Unit
            }
            // An Int from longValue arrives boxed as a Number, so 7 becomes 7L.
            2 -> (input as Number).toLong()
            3 -> {
                input as ReadingViewport?
                Unit
            }
            else -> {
                input as ReadingViewport?
                Unit
            }
        }

    companion object {
        val identity: (String) -> String = ActionInvoker(kind = 0) as (String) -> String
        val clearSemantics: (SemanticsPropertyReceiver) -> Unit = ActionInvoker(kind = 1) as (SemanticsPropertyReceiver) -> Unit
        val longValue: (Int) -> Long = ActionInvoker(kind = 2) as (Int) -> Long
        val closeItem: (ReadingViewport) -> Unit = ActionInvoker(kind = 3) as (ReadingViewport) -> Unit
        val resetItem: (ReadingViewport) -> Unit = ActionInvoker(kind = 4) as (ReadingViewport) -> Unit
    }
}
