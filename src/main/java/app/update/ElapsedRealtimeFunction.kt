/*
 * Wraps SystemClock.elapsedRealtime as a function value, with one shared instance.
 */
package app.update

import android.os.SystemClock

/** Function returning [SystemClock.elapsedRealtime]. */
internal class ElapsedRealtimeFunction : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()

    companion object {
        // Stateless, so one instance serves every caller.
        val instance = ElapsedRealtimeFunction()
    }
}
