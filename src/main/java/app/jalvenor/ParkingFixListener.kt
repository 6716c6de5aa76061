/*
 * Turns location callbacks into parking fixes for a suspended request. Each update is checked for
 * sane timestamps and coordinates, then graded as precise or approximate using its accuracy, its
 * time relative to deadlineNanos and the fine-location permission. A precise fix unregisters the
 * listener and resumes the continuation. An approximate fix is kept in the caller's Ref holder
 * only when it is strictly more accurate than the one already there.
 */
package app.jalvenor

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ixtanor.core.shared.XpParkingPoint
import java.time.Instant
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class ParkingFixListener(
    private val continuation: CancellableContinuation<XpParkingPoint>,
    private val startMillis: Long,
    private val deadlineNanos: Long,
    private val context: Context,
    private val locationManager: LocationManager,
    private val bestFixHolder: Ref.ObjectRef<XpParkingPoint?>
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Late callbacks from other providers are ignored once the continuation has resumed or
        // been cancelled.
        if (!continuation.isActive) return
        val elapsed = location.elapsedRealtimeNanos
        // This rejects fixes with no accuracy, a realtime stamp of zero or less or in the future,
        // a wall time more than 5 s before startMillis or in the future, and coordinates that are
        // not finite or are out of range.
        if (!location.hasAccuracy() || elapsed <= 0L ||
            elapsed > SystemClock.elapsedRealtimeNanos() ||
            location.time < startMillis - 5000L ||
            location.time > System.currentTimeMillis() ||
            !location.latitude.isFinite() ||
            location.latitude !in -90.0..90.0 ||
            !location.longitude.isFinite() ||
            location.longitude !in -180.0..180.0
        ) {
            return
        }
        val remaining = deadlineNanos - elapsed
        // This rounds up to whole milliseconds and clamps negatives to 0. For example,
        // 4,000,000,001 ns gives 4001 ms and passes, and 5,000,000,001 ns gives 5001 ms and fails.
        // A fix taken after the deadline gives 0 and still passes.
        val effectiveTimeoutMillis = ((if (remaining < 0L) 0L else remaining) + 999_999L) / 1_000_000L
        val accuracy = location.accuracy.toDouble()
        val hasPreciseForegroundPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Fixes within 5 s and at most 150 m are usable; precise ones also need fine permission and at most 25 m.
        val precision = if (effectiveTimeoutMillis in 0L..5000L &&
            accuracy.isFinite() &&
            accuracy > 0.0 &&
            accuracy <= 150.0
        ) {
            if (hasPreciseForegroundPermission && accuracy <= 25.0) {
                LocationPrecision.PRECISE
            } else {
                LocationPrecision.APPROXIMATE
            }
        } else {
            null
        }
        if (precision == null) return
        val candidate = XpParkingPoint(
            location.latitude,
            location.longitude,
            accuracy,
            Instant.ofEpochMilli(location.time).toString(),
            precision == LocationPrecision.APPROXIMATE
        )
        // Approximate fixes never resume the continuation here. A null holder counts as infinitely
        // inaccurate, so the first approximate fix is always stored.
        if (!candidate.approximate) {
            // Removing the listener first stops further callbacks before the continuation resumes.
            locationManager.removeUpdates(this)
            continuation.resume(candidate)
        } else if (accuracy < (bestFixHolder.element?.accuracyMeters ?: Double.POSITIVE_INFINITY)) {
            bestFixHolder.element = candidate
        }
    }

    /**
     * Status and provider changes are ignored, so disabling a provider does not end the wait.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
    override fun onProviderEnabled(provider: String) = Unit
    override fun onProviderDisabled(provider: String) = Unit
}
