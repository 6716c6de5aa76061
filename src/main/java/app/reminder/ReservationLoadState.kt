package app.reminder

/** Load status of one reservation target's query. */
enum class ReservationLoadState {
    PENDING,
    LOADING,
    DONE,
    FAILED,
}
