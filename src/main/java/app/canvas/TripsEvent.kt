package app.canvas

/** A request from the trip list that waits for the user: [ConfirmRemovalRequest] or [ReplaceStarState]. */
interface TripsEvent
