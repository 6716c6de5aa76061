/*
 * Fetches every target that is PENDING or FAILED, in batches of up to three concurrent requests.
 * Each batch must finish before the next one starts. Each result is then written into its target's
 * state.
 */
package app.reminder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private const val RESERVATION_FETCH_MAX_CONCURRENCY = 3

internal suspend fun ReminderViewModel.loadReservationItems(scope: CoroutineScope) {
    val pending = targetItems.value.indices.filter {
        val status = targetItems.value[it].status
        status == ReservationLoadState.PENDING || status == ReservationLoadState.FAILED
    }

    // With five pending targets this makes two batches: three fetches, then two.
    pending.chunked(RESERVATION_FETCH_MAX_CONCURRENCY).forEach { chunk ->
        chunk.map { idx -> scope.async { fetchReservationItem(this@loadReservationItems, idx) } }
            .awaitAll()
            .forEach { (idx, ok, item) ->
                val state = targetItems.value[idx]
                state.loadedItem = item
                state.status = if (ok) ReservationLoadState.DONE else ReservationLoadState.FAILED
                // Counts every finished fetch, whether it failed or not, so retrying FAILED
                // targets adds to the count again.
                targetCount.value = targetCount.value + 1
            }
    }
}
