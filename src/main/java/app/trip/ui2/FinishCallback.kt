package app.trip.ui2

/** Supplies the current value when called, e.g. the session identity a web grant is bound to. */
typealias FinishCallback = () -> Any?
