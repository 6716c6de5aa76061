package app.jalvenor

/** True while the memo save that was asked for is still the one on screen. */
typealias MemoSaveGuard = () -> Boolean
