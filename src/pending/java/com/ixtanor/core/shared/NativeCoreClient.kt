package com.ixtanor.core.shared

// Client for the native core. Each call submits its arguments to the core and unwraps the result.
class NativeCoreClient(
    config: CoreConfig,
    bridge: NativeCore.PlatformBridge,
    private val tencentDeveloperKey: String,
    private val networkMonitor: NetworkMonitor?
) : CoreClientApi {
    private val core: Long
    private val observerLock = Any()
    private var sessionObserver: (() -> Unit)? = null
    private var networkEpoch = -1L
    private var closed = false

    init {
        core = NativeCore.nativeCreate(
            config.environmentId,
            config.apiOrigin,
            config.shareOrigin,
            config.accountWebOrigin,
            config.dataDir,
            config.allowInsecureHttp,
            2,
            bridge,
            config.analyticsMetadata?.appVersion,
            config.analyticsMetadata?.locale
        )
        // A zero handle means native creation failed. Construction throws IllegalStateException,
        // so no client exists without a live core.
        check(core != 0L) { "xp_core_create failed" }
    }

    /**
     * A missing attempt is sent as 0, and the same default is used in every call below.
     */
    override suspend fun articleMakeSame(source: XpArticleSource, makeSameId: Long?, attempt: XpAnalyticsAttempt?): XpArticleMakeSame =
        unwrap(
            submit(
                73,
                NativeCore.SubmitArgs(
                    strings = arrayOf(source.id),
                    ints = intArrayOf(source.kind),
                    nullableInt64s = arrayOf(makeSameId),
                    analyticsAttempt = attempt?.rawValue ?: 0
                )
            )
        ).makeSame ?: unexpected()

    /**
     * Without a registration context, the last two slots are sent as null. The array still holds
     * six entries in a fixed order.
     */
    override suspend fun authLoginWechat(proof: XpWechatProof, context: XpNativeRegistrationContext?): XpSession =
        sessionOrThrow(
            unwrap(
                submit(
                    3,
                    NativeCore.SubmitArgs(
                        strings = arrayOf(
                            proof.requestId,
                            proof.challengeId,
                            proof.code,
                            proof.state,
                            context?.agreedTermsVersion,
                            context?.inviteCode
                        )
                    )
                )
            )
        )

    override suspend fun canvasList(attempt: XpAnalyticsAttempt?): XpCanvasList = listOrThrow(
        unwrap(
            submit(7, NativeCore.SubmitArgs(analyticsAttempt = attempt?.rawValue ?: 0))
        )
    )

    /**
     * This call differs from canvasList only in request code 8 instead of 7.
     */
    override suspend fun canvasListCache(attempt: XpAnalyticsAttempt?): XpCanvasList = listOrThrow(
        unwrap(
            submit(8, NativeCore.SubmitArgs(analyticsAttempt = attempt?.rawValue ?: 0))
        )
    )

    /**
     * Each array is positional, so reordering fields here changes which value fills each slot of
     * request 42.
     */
    override suspend fun collabAction(tripId: String, action: XpCollabAction, attempt: XpAnalyticsAttempt?): XpCollab =
        unwrap(
            submit(
                42,
                NativeCore.SubmitArgs(
                    strings = arrayOf(tripId, action.userId, action.poiId, action.searchId, action.note),
                    ints = intArrayOf(action.action, action.dayIndex, action.role, action.joinMode, action.searchIndex, action.leadMinutes),
                    int64s = longArrayOf(action.proposalId),
                    booleans = booleanArrayOf(action.enabled),
                    analyticsAttempt = attempt?.rawValue ?: 0
                )
            )
        ).collab ?: unexpected()

    override suspend fun expenseDraftSubmit(draftId: String, attempt: XpAnalyticsAttempt?): XpLedger = unwrap(
        submit(
            35,
            NativeCore.SubmitArgs(strings = arrayOf(draftId), analyticsAttempt = attempt?.rawValue ?: 0)
        )
    ).ledger ?: unexpected()

    override suspend fun fetchCanvasOriginalArticle(canvasId: String): XpArticleReading =
        fetchCanvasOriginalArticle(canvasId, null as XpAnalyticsAttempt?)

    override suspend fun fetchJalvenorArticle(source: XpArticleSource, attempt: XpAnalyticsAttempt?): XpArticleReading =
        unwrap(submit(69, articleArgs(source, attempt))).article ?: unexpected()

    override suspend fun listJalvenorArticles(
        mode: Int,
        tracked: Boolean,
        cursor: Long,
        limit: Int,
        userId: String,
        attempt: XpAnalyticsAttempt?
    ): XpArticleList {
        // The lambda throws CoreException itself, so a bad cursor reaches callers as a VALIDATION
        // error, not IllegalArgumentException. The range also keeps the later toInt lossless:
        // 2147483648 would otherwise wrap to -2147483648, and negative cursors are rejected.
        require(cursor in 0..Int.MAX_VALUE.toLong()) { throw CoreException(CoreErrorCategory.VALIDATION) }
        return unwrap(
            submit(
                70,
                NativeCore.SubmitArgs(
                    strings = arrayOf(userId),
                    ints = intArrayOf(mode, cursor.toInt(), limit),
                    booleans = booleanArrayOf(tracked),
                    analyticsAttempt = attempt?.rawValue ?: 0
                )
            )
        ).articleList ?: unexpected()
    }

}
