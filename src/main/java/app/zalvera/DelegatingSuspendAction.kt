/*
 * Adapts a no-argument suspend block to a function that takes a CoroutineScope, and the scope is
 * ignored.
 */
package app.zalvera

import kotlinx.coroutines.CoroutineScope

private class DelegatingSuspendAction(
    private val delegate: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        delegate()
    }
}
