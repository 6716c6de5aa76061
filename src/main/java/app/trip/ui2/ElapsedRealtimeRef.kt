/*
 * Exposes SystemClock.elapsedRealtimeNanos as a no-argument function returning monotonic
 * nanoseconds.
 */
package app.trip.ui2

import android.os.SystemClock

object ElapsedRealtimeRef : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtimeNanos()
}
