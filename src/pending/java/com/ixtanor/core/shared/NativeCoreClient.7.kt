package com.ixtanor.core.shared

// The suspending core requests: route building, parking, place sharing, POI search,
// posters, merge previews and profile fetches, plus the network and session hooks.
// Members used here and declared elsewhere in the class:
//   private suspend fun parkingCommand(i: Int, args: NativeCore.SubmitArgs): Any?
//   private suspend fun placeShareCommand(i: Int, placeId: String, reference: PlaceShareReference, extra: String?): NativeResult
//   private suspend fun submit(i: Int, args: NativeCore.SubmitArgs (has a default)): NativeResult
//   private fun unexpected(): Nothing
//   private fun unwrap(result: NativeResult): NativeResult
class NativeCoreClient(
    private val tencentDeveloperKey: String,
) : CoreClientApi {
    private val observerLock = Any()
    private var networkEpoch = 0L
    private var sessionObserver: (() -> Unit)? = null
    private var closed = false
    private val core: Long = NativeCore.nativeCreate()

    override suspend fun parseLink(url: String): XpLink {
        val result = unwrap(submit(27, NativeCore.SubmitArgs(strings = arrayOf(url))))
        return result.link ?: unexpected()
    }

    override suspend fun mapRouteBuild(
        mode: Int,
        strategy: Int,
        origin: NavPoint?,
        destination: NavPoint,
    ): XpMapRequest {
        // With no origin, its coordinates go as 0.0 and the third integer is 0, which tells the
        // core to ignore them. The developer key is sent only when mode is 3.
        val result =
            unwrap(
                submit(
                    27 + 1,
                    NativeCore.SubmitArgs(
                        strings =
                            arrayOf(
                                origin?.name,
                                destination.name,
                                if (mode == 3) tencentDeveloperKey else "示例导航",
                            ),
                        integers = intArrayOf(mode, strategy, if (origin != null) 1 else 0),
                        doubles = doubleArrayOf(origin?.lat ?: 0.0, origin?.lng ?: 0.0, destination.lat, destination.lng),
                    ),
                ),
            )
        return result.mapRequest
            ?: throw CoreException(CoreErrorCategory.INTERNAL, code = "UNEXPECTED_RESULT")
    }

    override fun networkChanged(snapshot: NetworkSnapshot) {
        synchronized(observerLock) {
            // Only strictly newer, non-negative epochs reach the core, so late or repeated
            // snapshots are dropped. Nothing is forwarded after close. The check, the update and
            // the native call happen under one lock, so two callers cannot both pass with the same
            // epoch.
            if (closed || snapshot.epoch < 0 || snapshot.epoch <= networkEpoch) return
            networkEpoch = snapshot.epoch
            NativeCore.nativeNetworkChanged(core, snapshot.epoch, snapshot.state.wire)
        }
    }

    /**
     * Only one observer is held. A new registration replaces the previous one, and after close the
     * registration is ignored, though a disposer is still returned.
     */
    override fun observeSessionInvalidation(observer: () -> Unit): () -> Unit {
        synchronized(observerLock) {
            if (!closed) sessionObserver = observer
        }
        return {
            synchronized(observerLock) {
                // The identity check keeps a stale disposer from removing an observer registered
                // after it.
                if (sessionObserver === observer) sessionObserver = null
            }
        }
    }

    override suspend fun parkingGet(scope: String): Any? =
        parkingCommand(93, NativeCore.SubmitArgs(strings = arrayOf(scope)))

    override suspend fun parkingPut(
        scope: String,
        parking: XpParkingPoint,
    ): Any? =
        parkingCommand(
            94,
            NativeCore.SubmitArgs(
                strings = arrayOf(scope, parking.capturedAt, parking.note),
                doubles = doubleArrayOf(parking.latitude, parking.longitude, parking.accuracyMeters),
                booleans = booleanArrayOf(parking.approximate),
            ),
        )

    /**
     * The core receives 2 when returned is true and 1 when it is false.
     */
    override suspend fun parkingResolve(
        scope: String,
        returned: Boolean,
    ): Any? =
        parkingCommand(
            95 + 1,
            NativeCore.SubmitArgs(strings = arrayOf(scope), integers = intArrayOf(if (returned) 2 else 1)),
        )

    /**
     * Parking and place-share commands use ids 93 to 98, and each id must match its command on the
     * native side.
     */
    override suspend fun parkingClear(scope: String): Any? =
        parkingCommand(95, NativeCore.SubmitArgs(strings = arrayOf(scope)))

    /**
     * A preview sends no join link, while create passes it as the extra string.
     */
    override suspend fun placeSharePreview(
        placeId: String,
        reference: PlaceShareReference,
    ): XpPlaceSharePreview =
        placeShareCommand(95 + 2, placeId, reference, null).placeSharePreview
            ?: unexpected()

    override suspend fun placeShareCreate(
        placeId: String,
        reference: PlaceShareReference,
        joinLink: String,
    ): XpShare = placeShareCommand(95 + 3, placeId, reference, joinLink).share ?: unexpected()

    override suspend fun poiSearch(
        query: String,
        limit: Int,
        city: String,
    ): XpPoiSearch =
        unwrap(
            submit(23, NativeCore.SubmitArgs(strings = arrayOf(query, city), integers = intArrayOf(limit))),
        ).poiSearch
            ?: throw CoreException(CoreErrorCategory.INTERNAL, code = "UNEXPECTED_RESULT")

    override suspend fun posterBuild(
        mergeId: String,
        kind: String,
    ): XpPoster =
        unwrap(
            submit(
                29,
                NativeCore.SubmitArgs(strings = arrayOf(mergeId, kind)),
            ),
        ).poster ?: unexpected()

    override suspend fun previewMerge(mergeId: String): XpMergePreview =
        unwrap(
            submit(
                64,
                NativeCore.SubmitArgs(strings = arrayOf(mergeId)),
            ),
        ).mergePreview ?: unexpected()

    /**
     * The default arguments are used because this command takes no inputs.
     */
    override suspend fun profileFetch(): XpProfile =
        unwrap(
            submit(
                56 - 10,
            ),
        ).profile ?: unexpected()

}
