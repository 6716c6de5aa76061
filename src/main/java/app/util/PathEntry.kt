package app.util

/** A path prefix and the handler that serves it. */
typealias PathEntry<A, B> = Pair<A, B>
