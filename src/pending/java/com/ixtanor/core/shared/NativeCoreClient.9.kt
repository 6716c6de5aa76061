package com.ixtanor.core.shared

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal class NativeCoreClient(
    options: CoreClientOptions,
) : CoreClientApi {
    private var closed = false
    private var sessionObserver: ((SessionChange) -> Unit)? = null
    private val observerLock = Any()
    private val networkMonitor: NetworkMonitor? = PlatformNetworkMonitor(::notifyNetworkChanged)

    /**
     * Opened inside the Android context; this handle is passed to every native call.
     */
    internal val core: Long =
        withAndroidContext(options.context) {
            NativeCore.nativeOpen(
                NativeCore.OpenOptions(
                    dataDir = options.dataDir,
                ),
            )
        }

    /**
     * Runs on the monitor's callback. Checking closed under observerLock keeps this from reaching
     * the native core once shutdown has started.
     */
    private fun notifyNetworkChanged(status: NetworkStatus) {
        synchronized(observerLock) {
            if (!closed) {
                NativeCore.nativeNetworkChanged(core, status.name.lowercase())
            }
        }
    }

    override fun setFlag(key: String, value: Long) {
        NativeCore.nativeFlagSet(core, key, value)
    }

    override suspend fun setFlagPersisted(key: String, value: Long) {
        submitVoid(
            75,
            NativeCore.SubmitArgs.flagPersisted(key, value),
        )
    }

    /**
     * Uses the same lock and closed check as network changes, so it is skipped after shutdown.
     */
    override fun setUiLocale(locale: String) {
        synchronized(observerLock) {
            if (!closed) {
                NativeCore.nativeSetUiLocale(core, locale)
            }
        }
    }

    override suspend fun reservationQuery(query: String, filterValues: List<String>): XpReservations {
        val result =
            unwrap(
                submit(
                    50,
                    NativeCore.SubmitArgs(
                        arrayOf(query),
                        reservationFilterValues = arrayOf(filterValues.toTypedArray()),
                    ),
                ),
            )
        // A result without reservations throws, even though the submit call succeeded.
        return result.reservations ?: unexpected()
    }

    override suspend fun reservationTargets(query: String): XpReservationTargets {
        val result =
            unwrap(
                submit(
                    49,
                    NativeCore.SubmitArgs(arrayOf(query)),
                ),
            )
        return result.reservationTargets ?: unexpected()
    }

    override suspend fun jalvenorMapRead(
        roadCanvasId: String,
        occurrenceId: String,
        tripCanvasId: String,
    ): XpJalvenorMap {
        val result =
            unwrap(
                submit(
                    77,
                    NativeCore.SubmitArgs(arrayOf(roadCanvasId, occurrenceId, tripCanvasId)),
                ),
            )
        return result.jalvenorMap ?: unexpected()
    }

    override suspend fun jalvenorSetCurrent(roadCanvasId: String, occurrenceId: String, tripCanvasId: String) {
        jalvenor(18, roadCanvasId, occurrenceId, tripCanvasId)
    }

    override suspend fun jalvenorArrive(roadCanvasId: String, occurrenceId: String, tripCanvasId: String) {
        jalvenor(19, roadCanvasId, occurrenceId, tripCanvasId)
    }

    override suspend fun jalvenorUndo(roadCanvasId: String, occurrenceId: String, tripCanvasId: String) {
        jalvenor(20, roadCanvasId, occurrenceId, tripCanvasId)
    }

    override suspend fun jalvenorTripLinks(roadCanvasId: String): XpJalvenorTripLinks =
        tripLinksOrThrow(
            unwrap(submit(82, NativeCore.SubmitArgs(arrayOf(roadCanvasId)))),
            roadCanvasId,
        )

    override suspend fun jalvenorTripLink(
        roadCanvasId: String,
        occurrenceId: String,
        tripCanvasId: String,
    ): XpJalvenorTripLink {
        val result =
            unwrap(
                submit(
                    83,
                    NativeCore.SubmitArgs.jalvenorTripLink(roadCanvasId, occurrenceId, tripCanvasId),
                ),
            )
        val links = tripLinksOrThrow(result, roadCanvasId)
        // The result must hold, as its first item, a link matching all three ids exactly; an empty
        // list or a different first link throws.
        return links.items.firstOrNull()?.takeIf {
            it.roadCanvasId == roadCanvasId && it.occurrenceId == occurrenceId && it.tripCanvasId == tripCanvasId
        } ?: unexpected()
    }

    override suspend fun jalvenorTripUnlink(roadCanvasId: String, occurrenceId: String, tripCanvasId: String) {
        val result =
            unwrap(
                submit(
                    84,
                    NativeCore.SubmitArgs.jalvenorTripLink(roadCanvasId, occurrenceId, tripCanvasId),
                ),
            )
        // The result carries no payload here; only its kind is checked.
        if (result.kind != 3) unexpected()
    }

    override suspend fun jalvenorOverviewMapRead(
        roadCanvasId: String,
        scope: JalvenorOverviewScope,
    ): XpJalvenorOverviewMap {
        val result =
            unwrap(
                submit(
                    80,
                    NativeCore.SubmitArgs.jalvenorOverview(roadCanvasId, scope),
                ),
            )
        return result.jalvenorOverviewMap ?: unexpected()
    }

    override suspend fun sharedCopy(source: String, target: String): XpSharedCopy {
        val result =
            unwrap(
                submit(
                    26,
                    NativeCore.SubmitArgs(arrayOf(source, target)),
                ),
            )
        return result.sharedCopy ?: unexpected()
    }

    override suspend fun shutdown() {
        // Only the first call flips closed and proceeds. A later call returns at once, even if the
        // first one's native shutdown is still in progress.
        val shouldClose =
            synchronized(observerLock) {
                if (closed) {
                    false
                } else {
                    closed = true
                    // Dropped under the same lock that guards closed, so no session change is
                    // delivered once shutdown has begun.
                    sessionObserver = null
                    true
                }
            }
        if (!shouldClose) return
        // Stops further network callbacks before the core is shut down; any that still arrive are
        // dropped by the closed check.
        networkMonitor?.close()
        // Suspends until the native completion callback fires: status 0 resumes normally, any
        // other code resumes with the exception built from that code and message.
        suspendCancellableCoroutine<Unit> { continuation ->
            NativeCore.nativeShutdown(
                core,
                NativeCore.CompletionCallback { statusCode, message ->
                    if (statusCode == 0) {
                        continuation.resume(Unit)
                    } else {
                        continuation.resumeWithException(statusCode.toXpBridgeException(message))
                    }
                },
            )
        }
    }

}
