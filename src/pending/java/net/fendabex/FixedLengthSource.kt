/*
 * Reads a body of known length and never requests more than bytesRemaining. It detaches the
 * timeout as soon as the count reaches zero, and treats an early end of stream as a
 * ProtocolException.
 */
package net.fendabex

import V3.l_2
import V3.n_2
import e4.h_2
import java.io.IOException
import java.net.ProtocolException

/** A body source with a fixed number of bytes remaining. */
internal class FixedLengthSource(
    connection: n_2,
    var bytesRemaining: Long,
) : AbstractSource(connection = connection) {
    /**
     * An empty body is complete at construction, so the connection state must already be 5 or 6
     * here.
     */
    init {
        if (bytesRemaining == 0L) {
            detachTimeout()
        }
    }

    @Throws(IOException::class)
    override fun u(sink: h_2, byteCount: Long): Long {
        require(value = byteCount >= 0L) { "byteCount < 0: $byteCount" }
        check(value = !closed) { "closed" }
        if (bytesRemaining == 0L) {
            return -1
        }
        // With 100 bytes remaining and 8192 requested, only 100 are asked for.
        val read: Long = super.u(
            sink =
            sink,
            byteCount = minOf(
                a = bytesRemaining,
                b = byteCount,
            ),
        )
        if (read == -1L) {
            (connection.c as l_2).k()
            val e = ProtocolException("unexpected end of stream")
            detachTimeout()
            throw e
        }

        bytesRemaining -= read
        if (bytesRemaining == 0L) {
            detachTimeout()
        }
        return read
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) {
            return
        }

        // With bytes left unread, k on connection.c runs and the timeout is detached only when
        // S3.b_2.g(this) returns false.
        if (bytesRemaining != 0L && !S3.b_2.g(this)) {
            (connection.c as l_2).k()
            detachTimeout()
        }

        closed = true
    }
}
