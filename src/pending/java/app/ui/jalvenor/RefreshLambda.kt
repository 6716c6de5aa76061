/*
 * Wraps StatusRefresh.refresh as a suspend block for launching.
 */
package app.ui.jalvenor

import kotlinx.coroutines.CoroutineScope

internal fun statusRefreshEffect(refresh: StatusRefresh): suspend CoroutineScope.() -> Unit = {
    refresh.refresh()
}
