package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Pointer-input block that runs [RouteLoadBlock] inside its own coroutine scope.
 */
class RouteLoadCoroutine(
  val handle: HandleState,
  val routeId: E.T_2,
) : suspend (s0.G) -> Unit {
  @Suppress("UNCHECKED_CAST")
  override suspend fun invoke(p1: s0.G) {
    // coroutineScope returns only after the block and every coroutine it launches have finished.
    coroutineScope(RouteLoadBlock(p1, handle, routeId, null) as suspend CoroutineScope.() -> Unit)
  }
}
