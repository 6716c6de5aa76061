package com.ixtanor.core.shared

public class NativeCoreClient(
    private val config: CoreConfig,
    private val bridge: NativeCore.PlatformBridge,
    private val appKey: String = "YOUR_MAP_APP_KEY",
    private val networkMonitor: NetworkMonitor? = null,
) : CoreClientApi {
    /**
     * Guarded by observerLock where it is read, and it stops session callbacks once set.
     */
    private var closed = false
    private var sessionObserver: (() -> Unit)? = null
    private val observerLock = Any()

    override suspend fun authLoginWechat(): XpSession =
        sessionOrThrow(unwrap(submit(OP_WECHAT_LOGIN)))

    /**
     * The overloads without an attempt delegate with null, which is sent as attempt 0.
     */
    override suspend fun canvasList() = canvasList(null)

    override suspend fun canvasListCache() = canvasListCache(null)

    override suspend fun fetchCanvasOriginalArticle(
        articleId: String,
        attempt: XpAnalyticsAttempt?,
    ): XpArticleReading = canvasOriginalArticle(articleId, cached = false, attempt = attempt)

    override suspend fun readCanvasOriginalArticleCache(articleId: String): XpArticleReading =
        readCanvasOriginalArticleCache(articleId, null)

    override suspend fun readCanvasOriginalArticleCache(
        articleId: String,
        attempt: XpAnalyticsAttempt?,
    ): XpArticleReading = canvasOriginalArticle(articleId, cached = true, attempt = attempt)

    override suspend fun fetchJalvenorArticle(source: XpArticleSource) = fetchJalvenorArticle(source, null)

    override suspend fun readJalvenorArticleCache(source: XpArticleSource): XpArticleReading =
        readJalvenorArticleCache(source, null)

    override suspend fun readJalvenorArticleCache(
        source: XpArticleSource,
        attempt: XpAnalyticsAttempt?,
    ): XpArticleReading = unwrap(submit(OP_ARTICLE_CACHE, articleArgs(source, attempt))).article ?: unexpected()

    override suspend fun mutateField(canvasId: String, edit: XpEdit): XpCanvas = mutateField(canvasId, edit, null)

    /**
     * The strings, ints and longs are positional, so reordering the edit fields changes what each
     * slot means. intValue travels in longs, not ints. A missing attempt is sent as 0.
     */
    override suspend fun mutateField(
        canvasId: String,
        edit: XpEdit,
        attempt: XpAnalyticsAttempt?,
    ): XpCanvas = canvasOrThrow(
        unwrap(
            submit(
                OP_MUTATE_FIELD,
                NativeCore.SubmitArgs(
                    arrayOf(canvasId, edit.targetId, edit.otherId, edit.stringValue, edit.searchId),
                    intArrayOf(
                        edit.kind,
                        edit.dayIndex,
                        edit.targetIndex,
                        edit.targetDayIndex,
                        edit.searchIndex,
                        edit.transportMode,
                    ),
                    longs = arrayOf(edit.intValue),
                    attempt = attempt?.rawValue ?: 0L,
                ),
            ),
        ),
    )

    override suspend fun shareCreate(id: String): XpShare = shareCreate(id, null)

    override suspend fun shareCreate(id: String, attempt: XpAnalyticsAttempt?): XpShare = unwrap(
        submit(
            OP_SHARE_CREATE,
            NativeCore.SubmitArgs(arrayOf(id), attempt = attempt?.rawValue ?: 0L),
        ),
    ).share ?: unexpected()

    override suspend fun articleMakeSame(source: XpArticleSource, targetId: Long?) =
        articleMakeSame(source, targetId, null)

    override suspend fun expenseDraftSubmit(draftId: String) = expenseDraftSubmit(draftId, null)

    @Throws(CoreException::class)
    override suspend fun listJalvenorArticles(
        pageSize: Int,
        includeDrafts: Boolean,
        since: Long,
        page: Int,
        query: String,
    ) = listJalvenorArticles(pageSize, includeDrafts, since, page, query, null)

    override suspend fun collabAction(canvasId: String, action: XpCollabAction) =
        collabAction(canvasId, action, null)

    /**
     * Each prop keeps all three typed values, and kind decides which one applies. Unless told
     * otherwise, the submit is not fire-and-forget.
     */
    private fun analyticsFeatureArgs(
        eventName: String,
        eventKind: Int,
        featureId: String,
        props: List<AnalyticsProp>,
        fireAndForget: Boolean = false,
    ): NativeCore.SubmitArgs {
        val propArgs = props.map {
            NativeCore.PropArgs(it.key, it.kind, it.strValue, it.intValue, it.boolValue)
        }.toTypedArray()
        return NativeCore.SubmitArgs(
            arrayOf(eventName, featureId),
            intArrayOf(eventKind),
            props = propArgs,
            fireAndForget = fireAndForget,
        )
    }

    private fun articleArgs(source: XpArticleSource, attempt: XpAnalyticsAttempt?): NativeCore.SubmitArgs =
        NativeCore.SubmitArgs(
            arrayOf(source.id),
            intArrayOf(source.kind),
            attempt = attempt?.rawValue ?: 0L,
        )

    /**
     * A successful result without a canvas is treated as an internal error rather than returning
     * null.
     */
    private fun canvasOrThrow(result: NativeResult): XpCanvas =
        result.canvas ?: throw CoreException(CoreErrorCategory.INTERNAL, code = "UNEXPECTED_RESULT")

    private fun creationOrThrow(result: NativeResult): XpTripCreation {
        // A creation result is accepted only in a known state and stage; from state 3 on it must carry a canvas id.
        val creation = result.tripCreation?.takeIf {
            // For example, state 2 with no canvas id is accepted, while state 3 with a blank id or
            // state 5 is rejected. Stage must be 0 to 3, and taskId must be positive.
            result.kind == 39 &&
                it.taskId > 0L &&
                it.state in 1 until 5 &&
                it.stage in 0 until 4 &&
                (it.state < 3 || !it.canvasId.isNullOrBlank())
        }
        return creation ?: unexpected()
    }

    /**
     * The observer is read under observerLock but invoked after the lock is released, so the
     * callback never runs while the lock is held. Once closed is set, no observer is called.
     */
    internal fun invalidateSession() {
        val observer = synchronized(observerLock) {
            if (closed) null else sessionObserver
        }
        observer?.invoke()
    }

    private fun listOrThrow(result: NativeResult): XpCanvasList =
        result.canvasList ?: throw CoreException(CoreErrorCategory.INTERNAL, code = "UNEXPECTED_RESULT")

    private suspend fun parkingCommand(
        operation: Int,
        requestArgs: NativeCore.SubmitArgs,
    ): XpParkingState = unwrap(submit(operation, requestArgs))
        .parking ?: unexpected()

    /**
     * The reference fields fill the string slots in a fixed order, and parkingVersion goes in
     * longs. The raw result is returned, so each caller picks the payload it expects.
     */
    private suspend fun placeShareCommand(
        operation: Int,
        shareId: String,
        reference: PlaceShareReference,
        detail: String,
    ): NativeResult = unwrap(
        submit(
            operation,
            NativeCore.SubmitArgs(
                arrayOf(
                    shareId,
                    reference.kind,
                    reference.occurrenceId,
                    reference.routeItemId,
                    detail,
                ),
                longs = arrayOf(reference.parkingVersion),
            ),
        ),
    )

    /**
     * Fetching and cache reads share one operation and differ only in the cached flag.
     */
    private suspend fun canvasOriginalArticle(
        articleId: String,
        cached: Boolean,
        attempt: XpAnalyticsAttempt?,
    ): XpArticleReading = unwrap(
        submit(
            OP_CANVAS_ORIGINAL_ARTICLE,
            NativeCore.SubmitArgs(
                arrayOf(articleId),
                bools = booleanArrayOf(cached),
                attempt = attempt?.rawValue ?: 0L,
            ),
        ),
    ).article ?: unexpected()

    private companion object {
        const val OP_WECHAT_LOGIN = 3
        const val OP_MUTATE_FIELD = 13
        const val OP_SHARE_CREATE = 24
        const val OP_ARTICLE_CACHE = 68
        const val OP_CANVAS_ORIGINAL_ARTICLE = 89
    }
}
