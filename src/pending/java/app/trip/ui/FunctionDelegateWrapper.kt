/*
 * Wraps `$navActions` as a g0.z_2 so that two such objects compare equal when their function
 * delegates are equal, and the hash code is that of the delegate.
 */
package app.trip.ui

import kotlin.jvm.internal.FunctionAdapter

// SAM wrapper whose equality and hash follow the wrapped function
class FunctionDelegateWrapper(
    val `$navActions`: J.n3_2
) : g0.z_2, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return `$navActions`
    }

    override fun equals(other: Any?): Boolean {
        // Both type checks must pass, so the result is false for anything that is not both a
        // g0.z_2 and a FunctionAdapter, even if it holds the same function.
        if (other is g0.z_2 && other is FunctionAdapter) {
            return `$navActions` == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return `$navActions`.hashCode()
    }
}
