package com.ixtanor.core.shared

import java.util.concurrent.CancellationException

// This file shows part 3 of 10 of the class NativeCoreClient, which passes the app's calls to the native core.
// This part holds the private submit and unwrap helpers, the jalvenor and trip-link lookups, and the
// analytics, article, auth and logout operations. The members below are declared in other parts and used here:
// private fun analyticsFeatureArgs(feature: String, kind: Int, route: String, props: List<AnalyticsProp>, includeAttempt: Boolean = false): NativeCore.SubmitArgs
// private fun canvasOrThrow(result: NativeResult): XpCanvas
class NativeCoreClient(
    internal val core: Long,
) : CoreClientApi {
    /**
     * Read and written only under observerLock, so no operation starts after close.
     */
    private var closed = false
    private val observerLock = Any()

    override suspend fun analyticsAppOpened(type: AnalyticsLaunchType, launchedAtMillis: Long, sessionId: Long) =
        submitVoid(kind = 74, args = NativeCore.SubmitArgs.appOpened(type, launchedAtMillis, sessionId))

    override suspend fun analyticsPageVisible(pageId: String, visible: Boolean) = submitVoid(
        kind = 54,
        args = NativeCore.SubmitArgs(strings = arrayOf(pageId), booleans = booleanArrayOf(visible)),
    )

    override suspend fun analyticsFlush(force: Boolean) = submitVoid(
        kind = 56,
        args = NativeCore.SubmitArgs(booleans = booleanArrayOf(force)),
    )

    /**
     * Fire-and-forget and not suspending: the operation is started under the lock so it cannot
     * race close, its result goes to a NativeResultForwarder, and a nonzero handle is released at
     * once without waiting for the result.
     */
    override fun analyticsArticleCreatedConsumed(receipt: XpAnalyticsAttempt) {
        synchronized(observerLock) {
            if (closed) return
            NativeCore.nativeSubmit(
                core,
                62,
                NativeCore.SubmitArgs(analyticsAttempts = longArrayOf(receipt.rawValue)),
                NativeResultForwarder(),
            ).takeIf { it != 0L }?.let(NativeCore::nativeOpRelease)
        }
    }

    override suspend fun analyticsBeginAttempt(
        feature: String,
        route: String,
        props: List<AnalyticsProp>,
    ): XpAnalyticsAttempt? {
        val result = unwrap(submit(55, analyticsFeatureArgs(feature, 2, route, props, includeAttempt = true)))
        // Kind 27 carries a receipt, and kind 3 means no attempt was opened, so null is returned.
        return when (result.kind) {
            27 -> XpAnalyticsAttempt.fromRaw(result.analyticsReceipt)
            3 -> null
            else -> unexpected()
        }
    }

    override suspend fun analyticsFeature(feature: String, kind: Int, route: String, props: List<AnalyticsProp>) =
        submitVoid(55, analyticsFeatureArgs(feature, kind, route, props))

    override suspend fun analyticsViewRendered(attempt: XpAnalyticsAttempt) = submitVoid(
        kind = 62,
        args = NativeCore.SubmitArgs(analyticsAttempts = longArrayOf(attempt.rawValue)),
    )

    override suspend fun articleTravelCandidates(
        source: XpArticleSource,
        refresh: Boolean,
        offset: Int,
        limit: Int,
    ): XpArticleTravelCandidates {
        // Arguments are checked before anything is submitted. Offset must be at least 0 and limit
        // must be 1 to 100, so limit 0 or 101 fails with VALIDATION.
        if (offset < 0 || limit !in 1..100) throw CoreException(CoreErrorCategory.VALIDATION)
        val result = unwrap(
            submit(
                72,
                NativeCore.SubmitArgs(
                    strings = arrayOf(source.id),
                    ints = intArrayOf(source.kind, offset, limit),
                    booleans = booleanArrayOf(refresh),
                ),
            ),
        )
        return result.travelCandidates ?: unexpected()
    }

    override suspend fun authLoginEmail(email: String, pass: String, captchaToken: String, ticket: String): XpSession =
        sessionOrThrow(
            unwrap(submit(2, NativeCore.SubmitArgs(strings = arrayOf(email, pass, captchaToken, ticket)))),
        )
    override suspend fun authLoginApple(): XpSession = sessionOrThrow(unwrap(submit(4)))
    override suspend fun authLogout() = submitVoid(5)

    override suspend fun authBindWechat(proof: XpWechatProof): XpBinding =
        unwrap(
            submit(
                66,
                NativeCore.SubmitArgs(
                    strings = arrayOf(proof.requestId, proof.challengeId, proof.code, proof.state),
                ),
            ),
        ).binding ?: unexpected()

    private suspend fun jalvenor(kind: Int, id: String, tripId: String, token: String): XpCanvas =
        canvasOrThrow(unwrap(submit(kind, NativeCore.SubmitArgs(strings = arrayOf(id, tripId, token)))))

    private fun sessionOrThrow(result: NativeResult): XpSession =
        result.session ?: throw CoreException(CoreErrorCategory.INTERNAL, userMessage = "UNEXPECTED_RESULT")

    // Starts the native operation under the observer lock; a closed client starts nothing (handle 0).
    private suspend fun submit(kind: Int, args: NativeCore.SubmitArgs? = null): NativeResult =
        awaitNativeOperation(
            { callback: NativeCore.ResultCallback ->
                synchronized(observerLock) {
                    if (closed) 0L else NativeCore.nativeSubmit(core, kind, args, callback)
                }
            },
            NativeCore::nativeOpCancel,
            NativeCore::nativeOpRelease,
            { "$this#$kind" },
        )

    /**
     * Any payload is discarded; only errors and cancellation reach the caller.
     */
    private suspend fun submitVoid(kind: Int, args: NativeCore.SubmitArgs? = null) {
        unwrap(submit(kind, args))
    }

    /**
     * Links are accepted only from a kind 38 result whose canvasId equals the requested one; a
     * result for another canvas counts as unexpected.
     */
    private fun tripLinksOrThrow(result: NativeResult, canvasId: String): XpJalvenorTripLinks =
        result.jalvenorTripLinks?.takeIf { result.kind == 38 && it.canvasId == canvasId }
            ?: unexpected()

    /**
     * Kind 1 carries an error and becomes a CoreException; when no error info is attached it falls
     * back to INTERNAL with ERROR_NO_VIEW. Kind 2 becomes a CancellationException so callers see
     * normal coroutine cancellation. Every other kind is returned for the caller to check.
     */
    private fun unwrap(result: NativeResult): NativeResult = when (result.kind) {
        1 -> throw CoreException(result.error ?: CoreErrorInfo().apply {
            category = CoreErrorCategory.INTERNAL.code
            stableCode = "ERROR_NO_VIEW"
        })
        2 -> throw CancellationException()
        else -> result
    }

    private fun unexpected(): Nothing = throw CoreException(
        CoreErrorCategory.INTERNAL,
        userMessage = "UNEXPECTED_RESULT",
    )
}
