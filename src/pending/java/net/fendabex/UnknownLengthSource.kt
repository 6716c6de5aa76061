/*
 * Reads a body until the underlying source returns -1. It records that end so later reads return
 * -1 without touching the connection. The timeout is detached once, at end of input or at close.
 */
package net.fendabex

import V3.n_2
import e4.h_2
import java.io.IOException

/**
 * A body source that ends where the underlying stream ends.
 */
internal class UnknownLengthSource(
    connection: n_2,
) : AbstractSource(connection = connection) {
    var inputEnded: Boolean = false

    @Throws(IOException::class)
    override fun u(sink: h_2, byteCount: Long): Long {
        require(value = byteCount >= 0L) { "byteCount < 0: $byteCount" }
        check(value = !closed) { "closed" }
        if (inputEnded) {
            return -1L
        }

        val read: Long = super.u(
            sink =
            sink,
            byteCount = byteCount,
        )
        if (read == -1L) {
            inputEnded = true
            detachTimeout()
            return -1L
        }
        return read
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return
        // Once input has ended, detachTimeout has already run, so close skips it.
        if (!inputEnded) {
            detachTimeout()
        }
        closed = true
    }
}
