/*
 * Writes a body of known length to the connection's sink with no framing. close runs once: it
 * swaps out the timeout delegate and sets the connection state to 3, writing and flushing nothing.
 */
package net.fendabex

import V3.n_2
import e4.E_2
import e4.I_2
import e4.h_2
import e4.q_2
import e4.z_2
import java.io.IOException

internal class ContentLengthSink(
    val connection: n_2,
) : E_2 {
    var closed: Boolean = false
    val timeout: q_2 = q_2((connection.e as z_2).d.c())

    override fun c(): I_2 {
        return timeout
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return
        closed = true
        val oldDelegate: I_2 = timeout.e
        timeout.e = I_2.d
        oldDelegate.a()
        oldDelegate.b()
        connection.a_4 = 3
    }

    @Throws(IOException::class)
    override fun flush() {
        if (closed) return
        (connection.e as z_2).flush()
    }

    @Throws(IOException::class)
    override fun y(source: h_2, byteCount: Long) {
        check(value = !closed) { "closed" }
        val size = source.e
        // Rejects a negative count or one larger than source.e. With source.e at 10, a byteCount
        // of 11 throws.
        if (byteCount < 0L || 0L > size || size < byteCount) {
            throw ArrayIndexOutOfBoundsException()
        }
        (connection.e as z_2).y(
            source,
            byteCount,
        )
    }
}
