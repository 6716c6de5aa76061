/*
 * Writes a body in HTTP chunked transfer encoding to the connection's sink. Each y call writes one
 * chunk framed by its size and CRLFs. close runs once: it writes the zero-size final chunk,
 * detaches the timeout and sets the connection state to 3.
 */
package net.fendabex

import V3.n_2
import e4.E_2
import e4.I_2
import e4.h_2
import e4.q_2
import e4.z_2
import java.io.IOException

internal class ChunkedSink(
    val connection: n_2,
) : E_2 {
    var closed: Boolean = false

    val timeout: q_2 = q_2((connection.e as z_2).d.c())

    override fun c(): I_2 {
        return timeout
    }

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        if (closed) {
            return
        }
        closed = true
        (connection.e as z_2).w("0\r\n\r\n")
        val oldDelegate: I_2 = timeout.e
        timeout.e = I_2.d
        oldDelegate.a()
        oldDelegate.b()
        connection.a_4 = 3
    }

    @Synchronized
    @Throws(IOException::class)
    override fun flush() {
        if (closed) {
            return
        }
        (connection.e as z_2).flush()
    }

    @Throws(IOException::class)
    override fun y(source: h_2, byteCount: Long) {
        check(value = !closed) { "closed" }
        // A zero-size chunk marks the end of a chunked body, so an empty write emits nothing.
        if (byteCount == 0L) {
            return
        }
        val sink = connection.e as z_2
        check(value = !sink.f) { "closed" }
        // Writes the chunk size in hexadecimal.
        sink.e.K(byteCount)
        sink.a()
        // For byteCount 26 this writes 1a, CRLF, the 26 bytes, then CRLF.
        sink.w("\r\n")
        sink.y(
            source,
            byteCount,
        )
        sink.w("\r\n")
    }
}
