/*
 * Base for body sources that read raw bytes through the connection's source. Subclasses call
 * super.u for reads and call detachTimeout when their body ends.
 */
package net.fendabex

import V3.l_2
import V3.n_2
import e4.A_2
import e4.G
import e4.I_2
import e4.h_2
import e4.q_2
import java.io.IOException

/** Base for body sources that read from the connection's source. */
internal abstract class AbstractSource(
    val connection: n_2,
) : G {
    var closed: Boolean = false

    val timeout: q_2 = q_2((connection.d as A_2).d.c())

    /**
     * Needs the connection state at 5 or 6. It swaps the delegate only when moving from 5 to 6, so
     * repeated calls do nothing.
     */
    fun detachTimeout() {
        val state: Int = connection.a_4
        check(value = state == 5 || state == 6) { "state: " + connection.a_4 }
        if (state == 6) {
            return
        }
        val oldDelegate: I_2 = timeout.e
        timeout.e = I_2.d
        oldDelegate.a()
        oldDelegate.b()
        connection.a_4 = 6
    }

    final override fun c(): I_2 {
        return timeout
    }

    @Throws(IOException::class)
    override fun u(sink: h_2, byteCount: Long): Long {
        // A failed read calls k on connection.c and detaches the timeout before the same
        // IOException is rethrown.
        try {
            return (connection.d as A_2).u(sink, byteCount)
        } catch (e: IOException) {
            (connection.c as l_2).k()
            detachTimeout()
            throw e
        }
    }
}
