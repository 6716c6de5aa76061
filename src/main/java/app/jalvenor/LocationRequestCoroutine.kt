/*
 * Suspends until a ParkingFixListener, registered on each given provider, resumes with a precise
 * fix. Updates are requested on the main looper with a 0 ms interval and 0 m distance. Cancelling
 * the coroutine unregisters the listener. A SecurityException during registration unregisters it
 * and cancels the coroutine with that error.
 */
package app.jalvenor

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import com.ixtanor.core.shared.XpParkingPoint
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The lint permission check is suppressed here, and a denied permission is handled at run time by
 * the SecurityException catch below.
 */
@SuppressLint("MissingPermission")
internal suspend fun requestLocationFix(
    providers: List<String>,
    locationManager: LocationManager,
    startMillis: Long,
    deadlineNanos: Long,
    context: Context,
    bestFixHolder: Ref.ObjectRef<XpParkingPoint?>
): XpParkingPoint = suspendCancellableCoroutine { continuation ->
    val listener = ParkingFixListener(continuation, startMillis, deadlineNanos, context, locationManager, bestFixHolder)
    // This is set up before any request, so a cancellation at any point removes the listener from
    // every provider.
    continuation.invokeOnCancellation { locationManager.removeUpdates(listener) }
    try {
        // One listener is registered on every provider; the first precise fix resumes the continuation.
        providers.forEach { provider ->
            locationManager.requestLocationUpdates(
                provider,
                0L,
                0f,
                listener,
                Looper.getMainLooper()
            )
        }
    } catch (error: SecurityException) {
        // Providers registered before the failure still hold the listener, so it is removed before
        // cancelling. With an empty provider list nothing registers, and the coroutine waits until
        // cancelled.
        locationManager.removeUpdates(listener)
        continuation.cancel(error)
    }
}
