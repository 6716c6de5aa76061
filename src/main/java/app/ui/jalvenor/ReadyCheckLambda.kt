/*
 * Builds an effect block that selects the shared canvas copy once the load status is READY, at
 * most once per hydrated flag.
 */
package app.ui.jalvenor

import androidx.compose.runtime.MutableState
import app.trip.ui2.CanvasSelectAction
import kotlinx.coroutines.CoroutineScope

internal fun readyCheckEffect(
    refreshOwn: Boolean,
    active: Boolean,
    refresh: JalvenorViewModel,
    hydrated: MutableState<Boolean>,
    select: CanvasSelectAction,
): suspend CoroutineScope.() -> Unit = check@{
    if (!refreshOwn || !active || hydrated.value) return@check
    if (refresh.loadStatus.value != ReadinessState.READY) return@check
    // Set before the canvas check, so a null canvas is not retried.
    hydrated.value = true
    if (refresh.loadStatus.value != ReadinessState.READY || refresh.canvas == null) return@check
    refresh.fetchSharedCopy()?.let(select::invoke)
}
