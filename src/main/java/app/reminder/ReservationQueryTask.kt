/*
 * Suspending command that queries one reservation item; the view model re-finds it by key in the
 * current list.
 */
package app.reminder

import kotlinx.coroutines.CoroutineScope

class ReservationQueryTask(
    private val viewModel: ReminderViewModel,
    private val reservationItem: ReservationItemState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadReservationItem(reservationItem.key)
    }
}
