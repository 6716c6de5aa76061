/*
 * Wraps a native core handle created in init and exposes each API call as a numbered native
 * operation. A method packs its arguments into positional SubmitArgs arrays, and submit starts the
 * operation through awaitNativeOperation. unwrap then turns error and cancel results into
 * exceptions, and a small helper takes the expected field or throws UNEXPECTED_RESULT. The closed
 * flag, the session observer and the last network epoch are shared under observerLock, which is
 * also held while submit and analyticsArticleCreatedConsumed start native work. Overloads without
 * an attempt delegate with null, which travels as analytics receipt 0.
 */
package com.ixtanor.core.shared

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

// Client for the native core. Each call submits its arguments to the core and unwraps the result.
class NativeCoreClient internal constructor(
    config: CoreConfig,
    bridge: NativeCore.PlatformBridge,
    private val tencentDeveloperKey: String = "YOUR_MAP_APP_KEY",
    private val networkMonitor: NetworkMonitor? = null,
) : CoreClientApi {
    /**
     * Handle returned by nativeCreate. init rejects 0, so every later call passes a non-zero
     * handle. Shutdown does not clear it; only the closed flag keeps the locked paths from using
     * it again.
     */
    internal val core: Long
    /**
     * Guards closed, sessionObserver and networkEpoch, and is held while a native operation
     * starts. shutdown setting closed and a concurrent submit therefore happen in one order or the
     * other, never interleaved.
     */
    private val observerLock = Any()
    /**
     * Holds at most one observer: registering again replaces it. It becomes null after shutdown or
     * when the matching unsubscribe lambda runs.
     */
    private var sessionObserver: (() -> Unit)? = null
    /**
     * Starts at -1 so that the first snapshot with epoch 0 or more is forwarded. After that, only
     * a strictly larger epoch passes; for example, epochs 3, 3, 2, 5 forward only 3 and 5.
     */
    private var networkEpoch = -1L
    /**
     * Read and written only under observerLock, so no operation starts after close, and it stops
     * session callbacks once set.
     */
    private var closed = false

    /**
     * Arguments are positional in the native signature. Null share and account origins and missing
     * analytics metadata are passed as empty strings through orEmpty, and the fixed 2 sits between
     * allowInsecureHttp and the bridge.
     */
    init {
        core = NativeCore.nativeCreate(
            config.dataDir,
            config.apiOrigin,
            config.shareOrigin.orEmpty(),
            config.accountWebOrigin.orEmpty(),
            config.environmentId,
            config.allowInsecureHttp,
            2,
            bridge,
            config.analyticsMetadata?.appVersion.orEmpty(),
            config.analyticsMetadata?.locale.orEmpty()
        )
        // check throws IllegalStateException with this message when the handle is 0, so
        // construction fails instead of yielding a client without a core.
        check(core != 0L) { "xp_core_create failed" }
    }

    /**
     * Operation 73. A null makeSameId still occupies its optLongs slot, and the result must carry
     * makeSame or the call throws UNEXPECTED_RESULT.
     */
    override suspend fun articleMakeSame(source: XpArticleSource, makeSameId: Long?, attempt: XpAnalyticsAttempt?): XpArticleMakeSame =
        unwrap(
            submit(
                73,
                NativeCore.SubmitArgs(
                    strings = arrayOf(source.id),
                    ints = intArrayOf(source.kind),
                    optLongs = arrayOf(makeSameId),
                    analyticsReceipt = attempt?.rawValue ?: 0
                )
            )
        ).makeSame ?: unexpected()

    /**
     * Operation 3 with six strings in a fixed order. A null context leaves the last two slots null
     * rather than shortening the array, so the native side always reads six positions.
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

    /**
     * Operation 7. canvasListCache uses operation 8 with the same argument shape, and both accept
     * only a result carrying canvasList.
     */
    override suspend fun canvasList(attempt: XpAnalyticsAttempt?): XpCanvasList = listOrThrow(
        unwrap(
            submit(7, NativeCore.SubmitArgs(analyticsReceipt = attempt?.rawValue ?: 0))
        )
    )

    override suspend fun canvasListCache(attempt: XpAnalyticsAttempt?): XpCanvasList = listOrThrow(
        unwrap(
            submit(8, NativeCore.SubmitArgs(analyticsReceipt = attempt?.rawValue ?: 0))
        )
    )

    /**
     * Operation 42. Every array is read by position, so the ints must stay in the order action,
     * dayIndex, role, joinMode, searchIndex, leadMinutes, and the strings in the order tripId,
     * userId, poiId, searchId, note.
     */
    override suspend fun collabAction(tripId: String, action: XpCollabAction, attempt: XpAnalyticsAttempt?): XpCollab =
        unwrap(
            submit(
                42,
                NativeCore.SubmitArgs(
                    strings = arrayOf(tripId, action.userId, action.poiId, action.searchId, action.note),
                    ints = intArrayOf(action.action, action.dayIndex, action.role, action.joinMode, action.searchIndex, action.leadMinutes),
                    longs = longArrayOf(action.proposalId),
                    bools = booleanArrayOf(action.enabled),
                    analyticsReceipt = attempt?.rawValue ?: 0
                )
            )
        ).collab ?: unexpected()

    /**
     * Operation 35; the result must carry the updated ledger.
     */
    override suspend fun expenseDraftSubmit(draftId: String, attempt: XpAnalyticsAttempt?): XpLedger = unwrap(
        submit(
            35,
            NativeCore.SubmitArgs(strings = arrayOf(draftId), analyticsReceipt = attempt?.rawValue ?: 0)
        )
    ).ledger ?: unexpected()

    /**
     * The cast on null selects the overload that takes an attempt, which reaches
     * canvasOriginalArticle with cached set to false.
     */
    override suspend fun fetchCanvasOriginalArticle(canvasId: String): XpArticleReading =
        fetchCanvasOriginalArticle(canvasId, null as XpAnalyticsAttempt?)

    /**
     * Operation 69 with articleArgs. readJalvenorArticleCache sends the same arguments under
     * operation 68.
     */
    override suspend fun fetchJalvenorArticle(source: XpArticleSource, attempt: XpAnalyticsAttempt?): XpArticleReading =
        unwrap(submit(69, articleArgs(source, attempt))).article ?: unexpected()

    override suspend fun listJalvenorArticles(
        mode: Int,
        tracked: Boolean,
        cursor: Long,
        limit: Int,
        userId: String?,
        attempt: XpAnalyticsAttempt?
    ): XpArticleList {
        // When cursor is outside 0..Int.MAX_VALUE, the message lambda runs and throws
        // CoreException VALIDATION before require can throw its own exception. toInt therefore
        // never wraps; for example, 2147483648 would otherwise become -2147483648. mode and limit
        // are not checked here.
        require(cursor in 0..Int.MAX_VALUE.toLong()) { throw CoreException(CoreErrorCategory.VALIDATION) }
        return unwrap(
            submit(
                70,
                NativeCore.SubmitArgs(
                    strings = arrayOf(userId),
                    ints = intArrayOf(mode, cursor.toInt(), limit),
                    bools = booleanArrayOf(tracked),
                    analyticsReceipt = attempt?.rawValue ?: 0
                )
            )
        ).articleList ?: unexpected()
    }



    /**
     * Sends operation 3, the same as the proof-based login, but with empty arguments.
     */
    override suspend fun authLoginWechat(): XpSession =
        sessionOrThrow(unwrap(submit(OP_WECHAT_LOGIN)))

    override suspend fun canvasList() = canvasList(null)

    override suspend fun canvasListCache() = canvasListCache(null)

    /**
     * Operation 89 with cached false. readCanvasOriginalArticleCache differs only by sending true
     * in the single bool slot.
     */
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

    /**
     * Operation 68 with the same strings and ints as fetchJalvenorArticle.
     */
    override suspend fun readJalvenorArticleCache(
        source: XpArticleSource,
        attempt: XpAnalyticsAttempt?,
    ): XpArticleReading = unwrap(submit(OP_ARTICLE_CACHE, articleArgs(source, attempt))).article ?: unexpected()

    override suspend fun mutateField(canvasId: String, edit: XpEdit): XpCanvas = mutateField(canvasId, edit, null)

    /**
     * The first two positional SubmitArgs parameters are strings and ints. The nullable intValue
     * travels in optLongs, so a missing value keeps its slot, and the result must carry a canvas.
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
                    optLongs = arrayOf(edit.intValue),
                    analyticsReceipt = attempt?.rawValue ?: 0L,
                ),
            ),
        ),
    )

    override suspend fun shareCreate(id: String): XpShare = shareCreate(id, null)

    /**
     * Operation 24 with the id as the only string; the result must carry share.
     */
    override suspend fun shareCreate(id: String, attempt: XpAnalyticsAttempt?): XpShare = unwrap(
        submit(
            OP_SHARE_CREATE,
            NativeCore.SubmitArgs(arrayOf(id), analyticsReceipt = attempt?.rawValue ?: 0L),
        ),
    ).share ?: unexpected()

    override suspend fun articleMakeSame(source: XpArticleSource, targetId: Long?) =
        articleMakeSame(source, targetId, null)

    override suspend fun expenseDraftSubmit(draftId: String) = expenseDraftSubmit(draftId, null)

    /**
     * Arguments are forwarded by position: pageSize fills mode, includeDrafts fills tracked, since
     * fills cursor (and is range-checked there), page fills limit and query fills userId.
     */
    @Throws(CoreException::class)
    override suspend fun listJalvenorArticles(
        pageSize: Int,
        includeDrafts: Boolean,
        since: Long,
        page: Int,
        query: String?,
    ) = listJalvenorArticles(pageSize, includeDrafts, since, page, query, null)

    override suspend fun collabAction(canvasId: String, action: XpCollabAction) =
        collabAction(canvasId, action, null)

    /**
     * Builds the argument shape shared by operations 55 and the attempt variants: strings hold
     * eventName and then featureId, the one int holds eventKind, and the props are mapped in list
     * order. requestReceipt is true only when analyticsBeginAttempt asks for a receipt.
     */
    private fun analyticsFeatureArgs(
        eventName: String,
        eventKind: Int,
        featureId: String,
        props: List<AnalyticsProp>,
        includeAttempt: Boolean = false,
    ): NativeCore.SubmitArgs {
        val propArgs = props.map {
            NativeCore.PropArgs(it.key, it.kind, it.strValue, it.intValue, it.boolValue)
        }.toTypedArray()
        return NativeCore.SubmitArgs(
            arrayOf(eventName, featureId),
            intArrayOf(eventKind),
            props = propArgs,
            requestReceipt = includeAttempt,
        )
    }

    /**
     * Shared by the article fetch and cache reads: the source id goes in strings, its kind in
     * ints, and the attempt becomes a receipt of 0 when null.
     */
    private fun articleArgs(source: XpArticleSource, attempt: XpAnalyticsAttempt?): NativeCore.SubmitArgs =
        NativeCore.SubmitArgs(
            arrayOf(source.id),
            intArrayOf(source.kind),
            analyticsReceipt = attempt?.rawValue ?: 0L,
        )

    /**
     * Does not inspect result.kind; any result that carries a canvas is accepted.
     */
    private fun canvasOrThrow(result: NativeResult): XpCanvas =
        result.canvas ?: throw CoreException(CoreErrorCategory.INTERNAL, stableCode = "UNEXPECTED_RESULT")

    private fun creationOrThrow(result: NativeResult): XpTripCreation {
        // A creation result is accepted only in a known state and stage; from state 3 on it must carry a canvas id.
        val creation = result.tripCreation?.takeIf {
            // Worked cases: kind 39 with taskId 5, state 2 and a null canvasId passes. State 3
            // with a blank canvasId fails, and state 5 or stage 4 fails. Any other result kind is
            // rejected even if tripCreation is present.
            result.kind == 39 &&
                it.taskId > 0L &&
                it.state in 1 until 5 &&
                it.stage in 0 until 4 &&
                (it.state < 3 || !it.canvasId.isNullOrBlank())
        }
        return creation ?: unexpected()
    }

    /**
     * The observer is read under the lock but invoked after the lock is released, so a slow
     * observer does not hold up submit, networkChanged or shutdown on other threads. An observer
     * read just before shutdown may still run once.
     */
    internal fun invalidateSession() {
        val observer = synchronized(observerLock) {
            if (closed) null else sessionObserver
        }
        observer?.invoke()
    }

    /**
     * Like canvasOrThrow, it accepts any kind as long as canvasList is present.
     */
    private fun listOrThrow(result: NativeResult): XpCanvasList =
        result.canvasList ?: throw CoreException(CoreErrorCategory.INTERNAL, stableCode = "UNEXPECTED_RESULT")

    /**
     * Shared by the parking operations: get uses 93, put 94, clear 95 and resolve 96. Each must
     * return a parking state.
     */
    private suspend fun parkingCommand(
        operation: Int,
        requestArgs: NativeCore.SubmitArgs,
    ): XpParkingState = unwrap(submit(operation, requestArgs))
        .parking ?: unexpected()

    /**
     * The five strings are the share id, the reference kind, occurrenceId, routeItemId and detail,
     * in that order. parkingVersion keeps its optLongs slot even when null. Preview passes a null
     * detail; create passes the join link.
     */
    private suspend fun placeShareCommand(
        operation: Int,
        shareId: String,
        reference: PlaceShareReference,
        detail: String?,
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
                optLongs = arrayOf(reference.parkingVersion),
            ),
        ),
    )

    /**
     * Fetch and cache read share operation 89; the single bool tells the native side which one is
     * meant.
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
                analyticsReceipt = attempt?.rawValue ?: 0L,
            ),
        ),
    ).article ?: unexpected()



    /**
     * Operation 74. The argument layout comes from SubmitArgs.appOpened, and only errors or a
     * cancel result matter to the caller.
     */
    override suspend fun analyticsAppOpened(type: AnalyticsLaunchType, launchedAtMillis: Long, sessionId: Long) =
        submitVoid(kind = 74, args = NativeCore.SubmitArgs.appOpened(type, launchedAtMillis, sessionId))

    /**
     * Operation 54 with the page id and the visibility flag.
     */
    override suspend fun analyticsPageVisible(pageId: String, visible: Boolean) = submitVoid(
        kind = 54,
        args = NativeCore.SubmitArgs(strings = arrayOf(pageId), bools = booleanArrayOf(visible)),
    )

    /**
     * The same operation as analyticsPageVisible with visible false; the screen and input event
     * names follow the page name in the strings.
     */
    override suspend fun analyticsPageInactive(pageName: String, screenId: String, inputEventName: String) = submitVoid(
        kind = 54,
        args = NativeCore.SubmitArgs(strings = arrayOf(pageName, screenId, inputEventName), bools = booleanArrayOf(false)),
    )

    /**
     * Sent as a clicked feature event (kind 2) of the page; the screen, payload and reaction travel
     * as string props after the caller's blocks.
     */
    override suspend fun analyticsAttemptCompleted(
        screenId: String,
        pageName: String,
        inputEventName: String,
        payloadJson: String,
        reactionName: String?,
        blocks: List<AnalyticsProp>,
    ) = submitVoid(
        55,
        analyticsFeatureArgs(
            inputEventName,
            2,
            pageName,
            blocks + listOfNotNull(
                AnalyticsProp.string("screen_id", screenId),
                AnalyticsProp.string("payload", payloadJson),
                reactionName?.let { AnalyticsProp.string("reaction", it) },
            ),
        ),
    )

    /**
     * Operation 56; force is the only argument.
     */
    override suspend fun analyticsFlush(force: Boolean) = submitVoid(
        kind = 56,
        args = NativeCore.SubmitArgs(bools = booleanArrayOf(force)),
    )

    /**
     * Not suspending: it starts operation 62 with a NativeResultForwarder callback, whose terminal
     * result ends in deliverResult, and releases any non-zero handle right away. Holding the lock
     * means nothing starts after shutdown. Handle 0 skips the release.
     */
    override fun analyticsArticleCreatedConsumed(receipt: XpAnalyticsAttempt) {
        synchronized(observerLock) {
            if (closed) return
            NativeCore.nativeSubmit(
                core,
                62,
                NativeCore.SubmitArgs(analyticsReceipt = receipt.rawValue),
                NativeResultForwarder(),
            ).takeIf { it != 0L }?.let(NativeCore::nativeOpRelease)
        }
    }

    override suspend fun analyticsBeginAttempt(
        feature: String,
        route: String,
        props: List<AnalyticsProp>,
    ): XpAnalyticsAttempt? {
        // Operation 55 with requestReceipt set, so a successful result can carry a receipt.
        val result = unwrap(submit(55, analyticsFeatureArgs(feature, 2, route, props, includeAttempt = true)))
        // Kind 27 yields an attempt built from the returned receipt. Kind 3 means no attempt was
        // created and returns null. Any other kind throws UNEXPECTED_RESULT.
        return when (result.kind) {
            27 -> XpAnalyticsAttempt.fromRaw(result.analyticsReceipt)
            3 -> null
            else -> unexpected()
        }
    }

    /**
     * The same operation 55 as analyticsBeginAttempt, but with the caller's event kind and no
     * receipt request.
     */
    override suspend fun analyticsFeature(feature: String, kind: Int, route: String, props: List<AnalyticsProp>) =
        submitVoid(55, analyticsFeatureArgs(feature, kind, route, props))

    /**
     * Operation 62, the same one analyticsArticleCreatedConsumed starts, except that this call
     * suspends until the result arrives.
     */
    override suspend fun analyticsViewRendered(attempt: XpAnalyticsAttempt) = submitVoid(
        kind = 62,
        args = NativeCore.SubmitArgs(analyticsReceipt = attempt.rawValue),
    )

    override suspend fun articleTravelCandidates(
        source: XpArticleSource,
        refresh: Boolean,
        offset: Int,
        limit: Int,
    ): XpArticleTravelCandidates {
        // Checked before any native call. Offset must be 0 or more and limit must be 1 to 100; for
        // example, limit 0 or 101 throws VALIDATION.
        if (offset < 0 || limit !in 1..100) throw CoreException(CoreErrorCategory.VALIDATION)
        val result = unwrap(
            submit(
                72,
                NativeCore.SubmitArgs(
                    strings = arrayOf(source.id),
                    ints = intArrayOf(source.kind, offset, limit),
                    bools = booleanArrayOf(refresh),
                ),
            ),
        )
        // Operation 72's result must carry travelCandidates.
        return result.travelCandidates ?: unexpected()
    }

    /**
     * Operation 2. A null captchaToken or ticket still fills its string slot, keeping four
     * positions.
     */
    override suspend fun authLoginEmail(email: String, pass: String, captchaToken: String?, ticket: String?): XpSession =
        sessionOrThrow(
            unwrap(submit(2, NativeCore.SubmitArgs(strings = arrayOf(email, pass, captchaToken, ticket)))),
        )
    /**
     * Operation 4 with no arguments; a session is required in the result.
     */
    override suspend fun authLoginApple(): XpSession = sessionOrThrow(unwrap(submit(4)))
    /**
     * Operation 5. The result is discarded, but error and cancel kinds still throw through unwrap.
     */
    override suspend fun authLogout() = submitVoid(5)

    /**
     * Operation 66 takes the four proof strings without the registration-context slots the login
     * sends.
     */
    override suspend fun authBindWechat(proof: XpWechatProof): XpBinding =
        unwrap(
            submit(
                66,
                NativeCore.SubmitArgs(
                    strings = arrayOf(proof.requestId, proof.challengeId, proof.code, proof.state),
                ),
            ),
        ).binding ?: unexpected()

    /**
     * Strings go in the order id, tripId, token. The three callers pass the road canvas id, the
     * occurrence id and the trip canvas id, then discard the canvas, but a missing canvas still
     * throws.
     */
    private suspend fun jalvenor(kind: Int, id: String, tripId: String, token: String): XpCanvas =
        canvasOrThrow(unwrap(submit(kind, NativeCore.SubmitArgs(strings = arrayOf(id, tripId, token)))))

    /**
     * Any result kind carrying a session is accepted.
     */
    private fun sessionOrThrow(result: NativeResult): XpSession =
        result.session ?: throw CoreException(CoreErrorCategory.INTERNAL, stableCode = "UNEXPECTED_RESULT")

    // Starts the native operation under the observer lock; a closed client starts nothing (handle 0).
    private suspend fun submit(kind: Int, args: NativeCore.SubmitArgs = NativeCore.SubmitArgs()): NativeResult =
        awaitNativeOperation(
            { callback: NativeCore.ResultCallback ->
                synchronized(observerLock) {
                    // The lock covers only the start of the native call, not the wait. shutdown
                    // can therefore set closed while earlier operations are still in flight.
                    if (closed) 0L else NativeCore.nativeSubmit(core, kind, args, callback)
                }
            },
            NativeCancel(),
            NativeOpRelease(),
            SessionInvalidationHandler(kind, this),
        )

    /**
     * unwrap still runs, so error results throw CoreException and cancel results throw
     * CancellationException; every other kind is accepted.
     */
    private suspend fun submitVoid(kind: Int, args: NativeCore.SubmitArgs = NativeCore.SubmitArgs()) {
        unwrap(submit(kind, args))
    }

    /**
     * Requires kind 38 and links for the same road canvas that was asked for; a mismatched
     * canvasId throws UNEXPECTED_RESULT.
     */
    private fun tripLinksOrThrow(result: NativeResult, canvasId: String): XpJalvenorTripLinks =
        result.jalvenorTripLinks?.takeIf { result.kind == 38 && it.canvasId == canvasId }
            ?: unexpected()

    /**
     * Kind 1 throws CoreException with the native error info, or with INTERNAL and ERROR_NO_VIEW
     * when the core sent none. Kind 2 becomes cancellation. All other kinds pass through for the
     * caller to check.
     */
    private fun unwrap(result: NativeResult): NativeResult = when (result.kind) {
        1 -> throw CoreException(result.error ?: CoreErrorInfo().apply {
            category = CoreErrorCategory.INTERNAL.code
            stableCode = "ERROR_NO_VIEW"
        })
        // On the JVM, the kotlin coroutine CancellationException is this same java.util.concurrent
        // type, so callers treat a native cancel as coroutine cancellation rather than as an
        // error.
        2 -> throw CancellationException()
        else -> result
    }

    /**
     * Returning Nothing lets it sit on the right of an elvis operator in any expression, whatever
     * type is expected.
     */
    private fun unexpected(): Nothing = throw CoreException(
        CoreErrorCategory.INTERNAL,
        stableCode = "UNEXPECTED_RESULT",
    )


    /**
     * Operation 1 restores a session; authState uses operation 6. Both require a session in the
     * result.
     */
    override suspend fun authRestore(): XpSession = sessionOrThrow(unwrap(submit(1)))
    override suspend fun authState(): XpSession = sessionOrThrow(unwrap(submit(6)))

    /**
     * Operation 40. The strings are ordered budgetId, title, note, and amount is the only int.
     */
    override suspend fun budgetSet(
        budgetId: String,
        amount: Int,
        title: String,
        note: String,
    ): XpLedger = unwrap(submit(
        40,
        NativeCore.SubmitArgs(arrayOf(budgetId, title, note), intArrayOf(amount)),
    )).ledger ?: unexpected()

    override suspend fun canvasFlush(canvasId: String): XpCanvas =
        canvasOrThrow(unwrap(submit(
            17,
            NativeCore.SubmitArgs(arrayOf(canvasId)),
        )))

    /**
     * Operation 22 returns the remaining canvas list instead of a canvas.
     */
    override suspend fun canvasRemove(canvasId: String): XpCanvasList =
        listOrThrow(unwrap(submit(
            22,
            NativeCore.SubmitArgs(arrayOf(canvasId)),
        )))

    override suspend fun canvasRename(canvasId: String, name: String): XpCanvas =
        canvasOrThrow(unwrap(submit(
            14,
            NativeCore.SubmitArgs(arrayOf(canvasId, name)),
        )))

    /**
     * Operation 21 with the day in the single int slot.
     */
    override suspend fun canvasSelectDay(canvasId: String, day: Int): XpCanvas =
        canvasOrThrow(unwrap(submit(
            21,
            NativeCore.SubmitArgs(arrayOf(canvasId), intArrayOf(day)),
        )))

    /**
     * Operation 39 with the category id and then the name; the result must carry a ledger.
     */
    override suspend fun categoryArchive(categoryId: String, name: String): XpLedger = unwrap(submit(
        39,
        NativeCore.SubmitArgs(arrayOf(categoryId, name)),
    )).ledger ?: unexpected()

    override suspend fun categoryCreate(name: String, parentId: String, color: String): XpLedger =
        unwrap(submit(
            38,
            NativeCore.SubmitArgs(arrayOf(name, parentId, color)),
        )).ledger ?: unexpected()

    override suspend fun collabFetch(collabId: String): XpCollab =
        unwrap(submit(
            41,
            NativeCore.SubmitArgs(arrayOf(collabId)),
        )).collab ?: unexpected()

    /**
     * Passes an HTTP reply straight to the core with the given handle. Unlike submit, it takes no
     * lock and does not check closed.
     */
    internal fun completeHttp(handle: Long, status: Int, headers: Array<String>, body: ByteArray, extra: Int) {
        NativeCore.nativeHttpComplete(core, handle, status, headers, body, extra)
    }

    /**
     * Same direct path as completeHttp, for secure replies, with no lock or closed check.
     */
    internal fun completeSecure(handle: Long, status: Int, body: ByteArray) {
        NativeCore.nativeSecureComplete(core, handle, status, body)
    }


    /**
     * Operation 65 with the two merge ids in the order given; the result must carry a session.
     */
    override suspend fun confirmMerge(first: String, second: String): XpSession =
        sessionOrThrow(unwrap(submit(65, NativeCore.SubmitArgs(strings = arrayOf(first, second)))))

    /**
     * Operation 16; draftRetry uses 15 with the same three strings.
     */
    override suspend fun draftDiscard(id: String, kind: String, draftId: String): XpCanvas =
        canvasOrThrow(unwrap(submit(16, NativeCore.SubmitArgs(strings = arrayOf(id, kind, draftId)))))

    override suspend fun draftRetry(id: String, kind: String, draftId: String): XpCanvas =
        canvasOrThrow(unwrap(submit(15, NativeCore.SubmitArgs(strings = arrayOf(id, kind, draftId)))))

    /**
     * storeVersion is required here and goes in longs, whereas expenseDraftBegin sends an optional
     * version in optLongs.
     */
    override suspend fun expenseDelete(itemId: String, storeVersion: Long): XpLedger =
        unwrap(
            submit(
                37,
                NativeCore.SubmitArgs(
                    strings = arrayOf(itemId),
                    longs = longArrayOf(storeVersion),
                ),
            ),
        ).ledger ?: unexpected()

    /**
     * A null storeVersion still fills its slot in optLongs, so slot positions never shift.
     */
    override suspend fun expenseDraftBegin(
        targetId: String,
        storeVersion: Long?,
        mode: Int
    ): XpExpenseDraft =
        unwrap(
            submit(
                32,
                NativeCore.SubmitArgs(
                    strings = arrayOf(targetId),
                    ints = intArrayOf(mode),
                    optLongs = arrayOf(storeVersion),
                ),
            ),
        ).expenseDraft ?: unexpected()

    /**
     * Operation 36. The returned value is ignored after unwrap.
     */
    override suspend fun expenseDraftDiscard(itemId: String) {
        submitVoid(36, NativeCore.SubmitArgs(strings = arrayOf(itemId)))
    }

    /**
     * Operation 34. The image bytes are wrapped as a one-element bytes array, and a null itemId
     * keeps its second string slot.
     */
    override suspend fun expenseDraftRecognize(
        sessionId: String,
        bytes: ByteArray,
        itemId: String?
    ): XpExpenseDraft =
        unwrap(
            submit(
                34,
                NativeCore.SubmitArgs(
                    strings = arrayOf(sessionId, itemId),
                    bytes = arrayOf(bytes),
                ),
            ),
        ).expenseDraft ?: unexpected()

    /**
     * Null splits send a null moneyRows, not an empty array; totalCents keeps its null as a
     * slot in optLongs.
     */
    override suspend fun expenseDraftSet(
        sessionId: String,
        mode: Int,
        itemId: String?,
        totalCents: Long?,
        splits: List<XpMoneyRow>?,
        tags: List<String>?
    ): XpExpenseDraft =
        unwrap(
            submit(
                33,
                NativeCore.SubmitArgs(
                    strings = arrayOf(sessionId, itemId),
                    stringLists = if (tags != null) {
                        // The tags become one list inside stringLists; an empty tags list
                        // therefore sends one empty list.
                        arrayOf(tags.toTypedArray())
                    } else {
                        // Null tags send no list at all, so the native side can tell an empty list
                        // apart from a null one.
                        emptyArray()
                    },
                    moneyRows = splits?.map { row ->
                        NativeCore.MoneyArgs(personId = row.personId, cents = row.cents)
                    }?.toTypedArray(),
                    ints = intArrayOf(mode),
                    optLongs = arrayOf(totalCents),
                ),
            ),
        ).expenseDraft ?: unexpected()

    /**
     * Operation 11; fetchEditableSnapshot uses 12 with the same single id.
     */
    override suspend fun fetchCanvasDisplay(id: String): XpCanvas =
        canvasOrThrow(unwrap(submit(11, NativeCore.SubmitArgs(strings = arrayOf(id)))))

    override suspend fun fetchEditableSnapshot(id: String): XpCanvas =
        canvasOrThrow(unwrap(submit(12, NativeCore.SubmitArgs(strings = arrayOf(id)))))



    /**
     * Operation 92 with the target locale; the result must carry a canvas.
     */
    override suspend fun fetchRoadTranslations(targetLocale: String): XpCanvas =
        canvasOrThrow(unwrap(submit(92, NativeCore.SubmitArgs(strings = arrayOf(targetLocale)))))

    /**
     * Operation 30. A successful result without a ledger returns null rather than throwing.
     */
    override suspend fun ledgerReadCache(deviceId: String, force: Boolean): XpLedger? = try {
        unwrap(submit(30, NativeCore.SubmitArgs(strings = arrayOf(deviceId), bools = booleanArrayOf(force))))
            .ledger
    } catch (error: CoreException) {
        // Only NEEDS_NETWORK is turned into null; every other error is rethrown.
        if (error.category == CoreErrorCategory.NEEDS_NETWORK) null else throw error
    }

    /**
     * Operation 31 takes the same arguments as the cache read, but a missing ledger throws.
     */
    override suspend fun ledgerFetch(deviceId: String, force: Boolean): XpLedger =
        unwrap(submit(31, NativeCore.SubmitArgs(strings = arrayOf(deviceId), bools = booleanArrayOf(force))))
            .ledger ?: unexpected()

    /**
     * Operation 78; pushLocal is the only bool.
     */
    override suspend fun ledgerSyncLocal(deviceId: String, pushLocal: Boolean): XpLedger =
        unwrap(submit(78, NativeCore.SubmitArgs(
            strings = arrayOf(deviceId),
            bools = booleanArrayOf(pushLocal),
        ))).ledger ?: unexpected()

    /**
     * Operation 79; drainConflicts is the only bool.
     */
    override suspend fun ledgerObserveSync(deviceId: String, drainConflicts: Boolean): XpLedger =
        unwrap(submit(79, NativeCore.SubmitArgs(
            strings = arrayOf(deviceId),
            bools = booleanArrayOf(drainConflicts),
        ))).ledger ?: unexpected()

    /**
     * Operation 60. Changes are mapped in list order, and a null rosterBaseVersion keeps its
     * optLongs slot.
     */
    override suspend fun ledgerRosterSave(
        deviceId: String,
        ledgerVersion: Long,
        snapshotRevision: Int,
        rosterBaseVersion: Long?,
        changes: List<XpLedgerParticipantChange>,
    ): XpLedger = unwrap(submit(
        60,
        NativeCore.SubmitArgs(
            strings = arrayOf(deviceId),
            longs = longArrayOf(ledgerVersion),
            ints = intArrayOf(snapshotRevision),
            optLongs = arrayOf(rosterBaseVersion),
            participantChanges = changes.map {
                NativeCore.ParticipantChangeArgs(
                    participantId = it.participantId,
                    displayName = it.displayName,
                    active = it.active,
                    sortOrder = it.sortOrder,
                )
            }.toTypedArray(),
        ),
    )).ledger ?: unexpected()

    /**
     * Sends operation 16, the code draftDiscard uses, with the device id followed by two fixed
     * strings. The returned result is not read.
     */
    override suspend fun ledgerRosterDiscard(deviceId: String) =
        submitVoid(16, NativeCore.SubmitArgs(
            strings = arrayOf(deviceId, "ledger:participants", "payload"),
        ))

    /**
     * Operations 43, 44 and 45 cover invite create, preview and join. Each requires its own result
     * field.
     */
    override suspend fun inviteCreate(deviceId: String): XpInvite =
        unwrap(submit(43, NativeCore.SubmitArgs(strings = arrayOf(deviceId))))
            .invite ?: unexpected()

    override suspend fun invitePreview(code: String): XpInvitePreview =
        unwrap(submit(44, NativeCore.SubmitArgs(strings = arrayOf(code))))
            .invitePreview ?: unexpected()

    override suspend fun inviteJoin(code: String): XpJoin =
        unwrap(submit(45, NativeCore.SubmitArgs(strings = arrayOf(code))))
            .join ?: unexpected()

    /**
     * A missing flag and a stored 0 both count as false.
     */
    override fun isFlagPersisted(key: String): Boolean = (flag(key) ?: 0L) != 0L

    override fun flag(key: String): Long? {
        val result = NativeCore.nativeFlagGet(core, key)
        // The code uses the first element as a presence marker and the second as the value. For
        // example, [1, 7] returns 7, [0, 7] returns null, and a null or wrongly sized array
        // returns null.
        return if (result != null && result.size == 2 && result[0] != 0L) result[1] else null
    }


    override suspend fun parseLink(url: String): XpLink {
        // Operation 27 with the URL as the only string.
        val result = unwrap(submit(27, NativeCore.SubmitArgs(strings = arrayOf(url))))
        return result.link ?: unexpected()
    }

    override suspend fun mapRouteBuild(
        mode: Int,
        strategy: Int,
        origin: NavPoint?,
        destination: NavPoint,
    ): XpMapRequest {
        // Operation 28. The third string is the constructor's developer key only for mode 3 and a
        // fixed string otherwise. The third int is 1 when an origin is given.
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
                        ints = intArrayOf(mode, strategy, if (origin != null) 1 else 0),
                        doubles = doubleArrayOf(origin?.lat ?: 0.0, origin?.lng ?: 0.0, destination.lat, destination.lng),
                    ),
                ),
            )
        // The absent-origin coordinates are sent as 0.0, so only the origin flag separates a
        // missing origin from a real point at 0,0.
        return result.mapRequest
            ?: throw CoreException(CoreErrorCategory.INTERNAL, stableCode = "UNEXPECTED_RESULT")
    }

    override fun networkChanged(snapshot: NetworkSnapshot) {
        synchronized(observerLock) {
            // Snapshots are dropped after close, when the epoch is negative, or when the epoch is
            // not newer than the last one forwarded.
            if (closed || snapshot.epoch < 0 || snapshot.epoch <= networkEpoch) return
            // The epoch is stored before the native call, under the lock, so two threads cannot
            // both forward the same epoch.
            networkEpoch = snapshot.epoch
            NativeCore.nativeNetworkChanged(core, snapshot.epoch, snapshot.state.wire)
        }
    }

    override fun observeSessionInvalidation(observer: () -> Unit): () -> Unit {
        synchronized(observerLock) {
            // After close the observer is not stored, but a working unsubscribe lambda is still
            // returned.
            if (!closed) sessionObserver = observer
        }
        return {
            synchronized(observerLock) {
                // The identity check means an old unsubscribe cannot remove a newer observer. For
                // example, register A, register B, then run A's lambda: B stays.
                if (sessionObserver === observer) sessionObserver = null
            }
        }
    }

    /**
     * Operation 93 with the scope only.
     */
    override suspend fun parkingGet(scope: String): XpParkingState =
        parkingCommand(93, NativeCore.SubmitArgs(strings = arrayOf(scope)))

    /**
     * Operation 94. The strings are ordered scope, capturedAt, note, and the doubles are ordered
     * latitude, longitude, accuracyMeters.
     */
    override suspend fun parkingPut(
        scope: String,
        parking: XpParkingPoint,
    ): XpParkingState =
        parkingCommand(
            94,
            NativeCore.SubmitArgs(
                strings = arrayOf(scope, parking.capturedAt, parking.note),
                doubles = doubleArrayOf(parking.latitude, parking.longitude, parking.accuracyMeters),
                bools = booleanArrayOf(parking.approximate),
            ),
        )

    /**
     * Operation 96; the single int is 2 when returned and 1 otherwise.
     */
    override suspend fun parkingResolve(
        scope: String,
        returned: Boolean,
    ): XpParkingState =
        parkingCommand(
            95 + 1,
            NativeCore.SubmitArgs(strings = arrayOf(scope), ints = intArrayOf(if (returned) 2 else 1)),
        )

    /**
     * Operation 95 with the scope only.
     */
    override suspend fun parkingClear(scope: String): XpParkingState =
        parkingCommand(95, NativeCore.SubmitArgs(strings = arrayOf(scope)))

    /**
     * Operation 97 with a null detail; the result must carry placeSharePreview.
     */
    override suspend fun placeSharePreview(
        placeId: String,
        reference: PlaceShareReference,
    ): XpPlaceSharePreview =
        placeShareCommand(95 + 2, placeId, reference, null).placeSharePreview
            ?: unexpected()

    /**
     * Operation 98 with the join link as the detail string; the result must carry share.
     */
    override suspend fun placeShareCreate(
        placeId: String,
        reference: PlaceShareReference,
        joinLink: String,
    ): XpShare = placeShareCommand(95 + 3, placeId, reference, joinLink).share ?: unexpected()

    /**
     * Operation 23 with the query and city as strings and the limit as the only int.
     */
    override suspend fun poiSearch(
        query: String,
        limit: Int,
        city: String,
    ): XpPoiSearch =
        unwrap(
            submit(23, NativeCore.SubmitArgs(strings = arrayOf(query, city), ints = intArrayOf(limit))),
        ).poiSearch
            ?: throw CoreException(CoreErrorCategory.INTERNAL, stableCode = "UNEXPECTED_RESULT")

    /**
     * Operation 29 with mergeId and kind; the result must carry poster.
     */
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

    /**
     * Operation 64; the result must carry mergePreview.
     */
    override suspend fun previewMerge(mergeId: String): XpMergePreview =
        unwrap(
            submit(
                64,
                NativeCore.SubmitArgs(strings = arrayOf(mergeId)),
            ),
        ).mergePreview ?: unexpected()

    /**
     * Operation 46 with no arguments.
     */
    override suspend fun profileFetch(): XpProfile =
        unwrap(
            submit(
                56 - 10,
            ),
        ).profile ?: unexpected()



    /**
     * The ints are a fixed 1 followed by the purpose code.
     */
    override suspend fun requestWechatChallenge(purpose: XpAuthPurpose): XpNativeChallenge =
        unwrap(submit(OP_REQUEST_WECHAT_CHALLENGE, NativeCore.SubmitArgs(ints = intArrayOf(1, purpose.code)))).nativeChallenge ?: unexpected()

    /**
     * Reminder operations: subscribe uses 53 with no arguments, list uses 51, and cancel uses 52
     * with the id in longs.
     */
    override suspend fun reminderSubscribe() {
        submitVoid(OP_REMINDER_SUBSCRIBE)
    }

    override suspend fun reminderList(userId: String): XpReminders =
        unwrap(submit(OP_REMINDER_LIST, NativeCore.SubmitArgs(strings = arrayOf(userId)))).reminders ?: unexpected()

    override suspend fun reminderCancel(id: Long) {
        submitVoid(OP_REMINDER_CANCEL, NativeCore.SubmitArgs(longs = longArrayOf(id)))
    }

    /**
     * A null token is still passed in the strings array, keeping name at index 0. Without a photo
     * the bytes slot is empty.
     */
    override suspend fun profileUpdate(name: String?, photo: ByteArray?, token: String?): XpProfile =
        unwrap(submit(OP_PROFILE_UPDATE, NativeCore.SubmitArgs(strings = arrayOf(name, token), bytes = photo?.let { arrayOf(it) } ?: emptyArray()))).profile ?: unexpected()

    /**
     * Operation 58. A null userId keeps slot 0, so avatarRef is always the second string.
     */
    override suspend fun profileUpdateAvatarReference(userId: String?, avatarRef: String): XpProfile =
        unwrap(submit(OP_PROFILE_UPDATE_AVATAR_REFERENCE, NativeCore.SubmitArgs(strings = arrayOf(userId, avatarRef)))).profile ?: unexpected()

    /**
     * Operation 25. A null passphrase keeps its slot, and the result must carry a canvas.
     */
    override suspend fun publicShareFetch(shareId: String, passphrase: String?): XpCanvas =
        canvasOrThrow(unwrap(submit(OP_PUBLIC_SHARE_FETCH, NativeCore.SubmitArgs(strings = arrayOf(shareId, passphrase)))))

    /**
     * Any CoreException and a missing canvas both yield null. A cancel result raises
     * CancellationException, which is not a CoreException and still propagates.
     */
    override suspend fun readCanvasCache(canvasId: String): XpCanvas? = try {
        unwrap(submit(OP_READ_CANVAS_CACHE, NativeCore.SubmitArgs(strings = arrayOf(canvasId)))).canvas
    } catch (e: CoreException) {
        null
    }

    /**
     * Large and thumbnail reads both return elnoTraBytes and differ only in operation code.
     */
    override suspend fun readElnoTraLarge(poiId: String, photoId: String): ByteArray =
        unwrap(submit(OP_READ_CITY_PHOTO_LARGE, NativeCore.SubmitArgs(strings = arrayOf(poiId, photoId)))).elnoTraBytes ?: unexpected()

    /**
     * Operation 57; readElnoTraLarge uses 76 with the same strings.
     */
    override suspend fun readElnoTraThumbnail(poiId: String, photoId: String): ByteArray =
        unwrap(submit(OP_READ_CITY_PHOTO_THUMBNAIL, NativeCore.SubmitArgs(strings = arrayOf(poiId, photoId)))).elnoTraBytes ?: unexpected()

    /**
     * Named arguments hold the source kind in ints, the paragraph in longs, and the strings as the
     * source id and then relativePath.
     */
    override suspend fun readJalvenorArticleAsset(source: XpArticleSource, paragraph: Long, relativePath: String): XpArticleAssetBytes =
        unwrap(
            submit(
                OP_READ_JALVENOR_ARTICLE_ASSET,
                NativeCore.SubmitArgs(ints = intArrayOf(source.kind), longs = longArrayOf(paragraph), strings = arrayOf(source.id, relativePath)),
            ),
        ).articleAsset ?: unexpected()

    /**
     * Calls the core directly, without the lock or a closed check, and without awaiting a result.
     */
    override fun setFlag(key: String, value: Long) {
        NativeCore.nativeFlagSet(core, key, value)
    }

    /**
     * Operation 75 is awaited, so a native failure surfaces as CoreException, unlike setFlag.
     */
    override suspend fun setFlagPersisted(key: String, value: Long) {
        submitVoid(
            75,
            NativeCore.SubmitArgs.flagPersisted(key, value),
        )
    }

    /**
     * After close the locale is not passed on.
     */
    override fun setUiLocale(locale: String) {
        synchronized(observerLock) {
            if (!closed) {
                NativeCore.nativeSetUiLocale(core, locale)
            }
        }
    }

    /**
     * Operation 50. filterValues is sent as one list, so an empty filter still sends one empty
     * list.
     */
    override suspend fun reservationQuery(query: String, filterValues: List<String>): XpReservations {
        val result =
            unwrap(
                submit(
                    50,
                    NativeCore.SubmitArgs(
                        arrayOf(query),
                        stringLists = arrayOf(filterValues.toTypedArray()),
                    ),
                ),
            )
        return result.reservations ?: unexpected()
    }

    /**
     * Operation 49 with the query only.
     */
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

    /**
     * Operation 77. The strings are ordered road canvas, occurrence, trip canvas.
     */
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

    /**
     * Operations 18, 19 and 20 share the jalvenor helper and differ only in code.
     */
    override suspend fun jalvenorSetCurrent(roadCanvasId: String, occurrenceId: String, tripCanvasId: String) {
        jalvenor(18, roadCanvasId, occurrenceId, tripCanvasId)
    }

    override suspend fun jalvenorArrive(roadCanvasId: String, occurrenceId: String, tripCanvasId: String) {
        jalvenor(19, roadCanvasId, occurrenceId, tripCanvasId)
    }

    override suspend fun jalvenorUndo(roadCanvasId: String, occurrenceId: String, tripCanvasId: String) {
        jalvenor(20, roadCanvasId, occurrenceId, tripCanvasId)
    }

    /**
     * Operation 82. The links must belong to roadCanvasId, which tripLinksOrThrow checks.
     */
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
        // The result must first pass the links check for the same road canvas.
        val links = tripLinksOrThrow(result, roadCanvasId)
        // Only the first item is checked, and it must match all three ids. An empty list or any
        // mismatch throws UNEXPECTED_RESULT.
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
        // Operation 84 succeeds only with kind 3, the kind that carries no payload.
        if (result.kind != 3) unexpected()
    }

    override suspend fun jalvenorOverviewMapRead(
        roadCanvasId: String,
        scope: JalvenorOverviewScope,
    ): XpJalvenorOverviewMap {
        // Operation 80, with the argument layout built by SubmitArgs.jalvenorOverview.
        val result =
            unwrap(
                submit(
                    80,
                    NativeCore.SubmitArgs.jalvenorOverview(roadCanvasId, scope),
                ),
            )
        return result.jalvenorOverviewMap ?: unexpected()
    }

    override suspend fun sharedCopy(source: String, target: String?): XpSharedCopy {
        // Operation 26. A null target keeps its slot as the second string.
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
        // The check and the update happen in one locked block, so only the first caller proceeds;
        // later callers return at once without waiting for native shutdown.
        val shouldClose =
            synchronized(observerLock) {
                if (closed) {
                    false
                } else {
                    closed = true
                    // Clearing the observer here stops invalidateSession from calling it after
                    // close.
                    sessionObserver = null
                    true
                }
            }
        if (!shouldClose) return
        // The monitor is closed before native shutdown starts.
        networkMonitor?.close()
        // Suspends until the native completion callback fires.
        suspendCancellableCoroutine<Unit> { continuation ->
            NativeCore.nativeShutdown(
                core,
                ShutdownRunnable(continuation),
            )
        }
    }

    /**
     * Operation 9. A null dedupKey keeps its slot, and the result is the updated canvas list.
     */
    override suspend fun starSet(tripId: String, starred: Boolean, dedupKey: String?): XpCanvasList {
        val result = submit(
            9,
            NativeCore.SubmitArgs(
                strings = arrayOf(tripId, dedupKey),
                bools = booleanArrayOf(starred)
            )
        )
        return listOrThrow(unwrap(result))
    }

    override fun startNetworkMonitoring() {
        synchronized(observerLock) {
            if (closed) return
            // Under the lock, so a monitor is never started after close. The listener holds a
            // reference to this client.
            networkMonitor?.start(NetworkChangedListener(this))
        }
    }

    override suspend fun submitFeedback(
        purpose: FeedbackPurpose,
        tripId: String?,
        enterClientCode: String?,
        message: String?,
        images: List<FeedbackImage>,
        dedupKey: String?
    ): XpFeedback {
        // Operation 48. The strings are ordered tripId, enterClientCode, message, dedupKey, and
        // the images keep list order.
        val result = submit(
            48,
            NativeCore.SubmitArgs(
                strings = arrayOf(tripId, enterClientCode, message, dedupKey),
                ints = intArrayOf(purpose.code),
                images = images.map { image ->
                    NativeCore.ImageArgs(data = image.data, mime = image.mime, filename = image.filename)
                }.toTypedArray()
            )
        )
        return unwrap(result).feedback ?: unexpected()
    }

    override suspend fun tripCreateCancel(taskId: Long) {
        // Task ids must be positive; 0 or a negative id throws VALIDATION before any native call.
        if (taskId <= 0) throw CoreException(CoreErrorCategory.VALIDATION)
        val result = submit(
            88,
            NativeCore.SubmitArgs(longs = longArrayOf(taskId))
        )
        val wrapped = unwrap(result)
        // Operation 88 succeeds only with kind 3.
        if (wrapped.kind != 3) unexpected()
    }

    override suspend fun tripCreatePoll(taskId: Long): XpTripCreation {
        if (taskId <= 0) throw CoreException(CoreErrorCategory.VALIDATION)
        val result = submit(
            87,
            NativeCore.SubmitArgs(longs = longArrayOf(taskId))
        )
        // Operation 87's result must pass creationOrThrow and name the same task; for example,
        // polling 5 and getting taskId 6 throws UNEXPECTED_RESULT.
        val creation = creationOrThrow(unwrap(result))
        if (creation.taskId != taskId) unexpected()
        return creation
    }

    override suspend fun tripCreateStart(
        requestText: String,
        source: XpTripCreateSource?
    ): XpTripCreation {
        // Operation 86. Any valid creation is accepted, since there is no earlier task id to
        // compare with.
        val result = submit(
            86,
            NativeCore.SubmitArgs.tripCreate(requestText, source)
        )
        return creationOrThrow(unwrap(result))
    }

    override suspend fun tripLinkCandidates(): XpCanvasList {
        // Operation 85 with empty arguments.
        val result = submit(85)
        return listOrThrow(unwrap(result))
    }

    override suspend fun verifyEmailBind(bindId: String): XpBinding {
        // Operation 63 with the bind id; the result must carry binding.
        val result = submit(
            63,
            NativeCore.SubmitArgs(strings = arrayOf(bindId))
        )
        return unwrap(result).binding ?: unexpected()
    }

    override suspend fun voiceTranscribe(audio: ByteArray): String =
        withContext(Dispatchers.IO) {
            val result = submit(
                81,
                NativeCore.SubmitArgs(bytes = arrayOf(audio))
            )
            val wrapped = unwrap(result)
            // Only kind 37 is accepted, and it must include a transcript.
            if (wrapped.kind != 37) return@withContext unexpected()
            wrapped.voiceTranscript ?: unexpected()
        }

    override suspend fun webAccessSession(includeAuthorization: Boolean): XpWebAccessSession {
        // Operation 59; includeAuthorization is the only bool.
        val result = submit(
            59,
            NativeCore.SubmitArgs(bools = booleanArrayOf(includeAuthorization))
        )
        return unwrap(result).webAccessSession ?: unexpected()
    }

    /**
     * Only some operation codes have names; the other methods pass literal codes, and expressions
     * such as 27 + 1, 95 + 1 and 56 - 10 evaluate to 28, 96 and 46.
     */
    companion object {
        // Operation codes passed to the native core.
        const val OP_WECHAT_LOGIN = 3
        const val OP_MUTATE_FIELD = 13
        const val OP_SHARE_CREATE = 24
        const val OP_ARTICLE_CACHE = 68
        const val OP_CANVAS_ORIGINAL_ARTICLE = 89
        const val OP_REQUEST_WECHAT_CHALLENGE = 61
        const val OP_REMINDER_LIST = 51
        const val OP_REMINDER_SUBSCRIBE = 53
        const val OP_REMINDER_CANCEL = 52
        const val OP_READ_CITY_PHOTO_THUMBNAIL = 57
        const val OP_READ_CANVAS_CACHE = 10
        const val OP_READ_JALVENOR_ARTICLE_ASSET = 71
        const val OP_READ_CITY_PHOTO_LARGE = 76
        const val OP_PUBLIC_SHARE_FETCH = 25
        const val OP_PROFILE_UPDATE = 47
        const val OP_PROFILE_UPDATE_AVATAR_REFERENCE = 58

        /**
         * Terminal results of fire-and-forget operations (NativeResultForwarder) end here; nothing
         * waits for them, so they are dropped.
         */
        @JvmStatic
        fun deliverResult(result: NativeResult) {
        }
    }
}
