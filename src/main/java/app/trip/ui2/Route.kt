package app.trip.ui2

/** A step run when called, e.g. the shell's reload after the account signs out. */
typealias Route = () -> Any?
