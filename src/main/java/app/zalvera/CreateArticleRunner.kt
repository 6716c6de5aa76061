/*
 * Suspends until the given delegate finishes, then returns Unit.
 */
package app.zalvera

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.createArticleRunner(delegate: suspend () -> Unit): Unit {
  delegate()
}
