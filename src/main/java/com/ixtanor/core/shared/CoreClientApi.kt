/*
 * Declares the operations the app calls on a client core: session and login, feature flags,
 * expense drafts and ledgers, trip creation, articles, canvases, sharing, collaboration, parking,
 * analytics and network state. Nearly every operation suspends and returns a typed payload, so
 * callers run them inside coroutines. Many operations come in pairs whose second form adds a
 * nullable XpAnalyticsAttempt, the same type analyticsBeginAttempt returns, so one attempt can be
 * threaded through a later call. Several groups share a String key across calls, such as the
 * expenseDraft members and the ledger reads and writes.
 */
package com.ixtanor.core.shared

/**
 * Each result has the type of its payload. Members with a default body throw
 * CoreException with UNSUPPORTED unless overridden, and callers must be ready for that category.
 */
interface CoreClientApi {
  /**
   * Registration does not suspend, and the () -> Unit it returns is the only thing the caller gets
   * back for this callback.
   */
  fun observeSessionInvalidation(callback: () -> Unit): () -> Unit

  /**
   * flag returns a nullable Long, so callers must handle null; flag, setFlag and isFlagPersisted
   * are plain calls, and only setFlagPersisted suspends.
   */
  fun flag(key: String): Long?

  fun setFlag(key: String, value: Long)

  fun isFlagPersisted(key: String): Boolean

  suspend fun setFlagPersisted(key: String, value: Long): Unit

  suspend fun shutdown(): Unit

  /**
   * authState, authRestore and every login form below return an XpSession, so callers read the
   * outcome from the same type whichever path they took.
   */
  suspend fun authState(): XpSession

  suspend fun authRestore(): XpSession

  suspend fun authLogout(): Unit

  /**
   * nickname and inviteCode default to null, so a call with only email and code compiles.
   */
  suspend fun authLoginEmail(email: String, code: String, nickname: String? = null, inviteCode: String? = null): XpSession

  /**
   * Returns an XpNativeChallenge for the given purpose; the WeChat login and bind calls below take
   * an XpWechatProof rather than this challenge.
   */
  suspend fun requestWechatChallenge(purpose: XpAuthPurpose): XpNativeChallenge

  /**
   * This no-argument overload and the proof-taking one below are both abstract, so an
   * implementation must supply each.
   */
  suspend fun authLoginWechat(): XpSession

  suspend fun authLoginApple(): XpSession

  /**
   * context defaults to null, so a call with only a proof binds here rather than to the
   * no-argument form.
   */
  suspend fun authLoginWechat(proof: XpWechatProof, context: XpNativeRegistrationContext? = null): XpSession

  suspend fun authBindWechat(proof: XpWechatProof): XpBinding

  suspend fun verifyEmailBind(code: String): XpBinding

  /**
   * tripId is nullable; begin, set and recognize each return the draft for this key, while submit
   * returns an XpLedger.
   */
  suspend fun expenseDraftBegin(key: String, tripId: Long?, category: Int): XpExpenseDraft

  /**
   * Every parameter after version defaults to null, so a caller can pass just the ones it names,
   * e.g. expenseDraftSet(key, 3, totalCents = 1250).
   */
  suspend fun expenseDraftSet(key: String, version: Int, merchant: String? = null, totalCents: Long? = null, rows: List<XpMoneyRow>? = null, facts: List<String>? = null): XpExpenseDraft

  suspend fun expenseDraftRecognize(key: String, image: ByteArray, hint: String?): XpExpenseDraft

  /**
   * Both submit overloads are abstract; this one takes the attempt from analyticsBeginAttempt,
   * which may itself be null.
   */
  suspend fun expenseDraftSubmit(key: String, generation: XpAnalyticsAttempt?): XpLedger

  suspend fun expenseDraftSubmit(key: String): XpLedger

  suspend fun expenseDraftDiscard(key: String): Unit

  suspend fun expenseDelete(key: String, id: Long): XpLedger

  suspend fun ledgerFetch(key: String, prepareMembers: Boolean): XpLedger

  suspend fun poiSearch(key: String, proximityMm: Int, keyword: String): XpPoiSearch

  suspend fun reservationTargets(key: String): XpReservationTargets

  suspend fun reservationQuery(key: String, ids: List<String>): XpReservations

  suspend fun jalvenorArrive(highlightKey: String, items: String, method: String): Unit

  suspend fun jalvenorUndo(highlightKey: String, items: String, method: String): Unit

  suspend fun jalvenorSetCurrent(highlightKey: String, items: String, method: String): Unit

  /**
   * tripCreateStart, tripCreatePoll and tripCreateCancel all default to UNSUPPORTED; start takes a
   * String key and an optional source, while poll and cancel take a Long id.
   */
  suspend fun tripCreatePoll(id: Long): XpTripCreation = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun tripCreateStart(key: String, source: XpTripCreateSource? = null): XpTripCreation = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun tripCreateCancel(id: Long): Unit = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun ledgerObserveSync(key: String, fullRefresh: Boolean): XpLedger

  suspend fun ledgerSyncLocal(key: String, fullRefresh: Boolean): XpLedger

  /**
   * Unlike ledgerFetch, this read may return null, so callers need a path for a null result.
   */
  suspend fun ledgerReadCache(key: String, prepareRead: Boolean): XpLedger?

  suspend fun budgetSet(key: String, amountCents: Int, autoCloseDate: String, policy: String): XpLedger

  suspend fun reminderSubscribe(): Unit

  suspend fun reminderList(key: String): XpReminders

  suspend fun reminderCancel(jobId: Long): Unit

  suspend fun tripLinkCandidates(): XpCanvasList = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun voiceTranscribe(wav: ByteArray): String

  suspend fun webAccessSession(purpose: Boolean): XpWebAccessSession

  suspend fun parseLink(url: String): XpLink

  suspend fun profileFetch(): XpProfile

  suspend fun profileUpdate(nickname: String?, image: ByteArray?, mime: String?): XpProfile

  suspend fun profileUpdateAvatarReference(nickname: String?, avatarUrl: String): XpProfile

  suspend fun previewMerge(targetKey: String): XpMergePreview

  suspend fun confirmMerge(targetKey: String, confirmSnapshotDigest: String): XpSession

  suspend fun shareCreate(key: String, generation: XpAnalyticsAttempt?): XpShare

  suspend fun shareCreate(key: String): XpShare

  /**
   * context defaults to an empty list, so a feature event needs no extra props.
   */
  suspend fun analyticsFeature(featureId: String, increment: Int, drainMode: String, context: List<AnalyticsProp> = emptyList()): Unit

  suspend fun analyticsAppOpened(startupMode: AnalyticsLaunchType, launchId: Long, foregroundDurationMs: Long): Unit

  suspend fun analyticsViewRendered(attempt: XpAnalyticsAttempt): Unit

  suspend fun analyticsPageVisible(pageName: String, active: Boolean): Unit

  suspend fun analyticsPageInactive(pageName: String, screenId: String, inputEventName: String): Unit

  suspend fun analyticsAttemptCompleted(screenId: String, pageName: String, inputEventName: String, payloadJson: String, reactionName: String?, blocks: List<AnalyticsProp>): Unit

  /**
   * The nullable result fits every generation parameter in this interface, since all of those are
   * nullable too; analyticsViewRendered, by contrast, needs a non-null attempt.
   */
  suspend fun analyticsBeginAttempt(action: String, context: String, fields: List<AnalyticsProp> = emptyList()): XpAnalyticsAttempt?

  fun analyticsArticleCreatedConsumed(attempt: XpAnalyticsAttempt)

  suspend fun analyticsFlush(force: Boolean = false): Unit

  /**
   * Only the generation overload is abstract, so a one-argument call throws UNSUPPORTED unless an
   * implementation overrides this form as well.
   */
  suspend fun fetchJalvenorArticle(source: XpArticleSource): XpArticleReading = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun fetchJalvenorArticle(source: XpArticleSource, generation: XpAnalyticsAttempt?): XpArticleReading

  /**
   * As with fetchJalvenorArticle, only the generation form is abstract, so this form fails with
   * UNSUPPORTED unless overridden.
   */
  suspend fun articleMakeSame(source: XpArticleSource, highlightId: Long?): XpArticleMakeSame = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun articleMakeSame(source: XpArticleSource, highlightId: Long?, generation: XpAnalyticsAttempt?): XpArticleMakeSame

  /**
   * cursor and size default to 0 and 20, so a call can pass just source and openGeneration.
   */
  suspend fun articleTravelCandidates(source: XpArticleSource, openGeneration: Boolean, cursor: Int = 0, size: Int = 20): XpArticleTravelCandidates = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun fetchCanvasOriginalArticle(highlightKey: String): XpArticleReading = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * Drops generation and delegates to the one-argument form, so overriding only that form serves
   * both; if neither is overridden, both end in UNSUPPORTED.
   */
  suspend fun fetchCanvasOriginalArticle(highlightKey: String, generation: XpAnalyticsAttempt?): XpArticleReading = fetchCanvasOriginalArticle(highlightKey)

  suspend fun readCanvasOriginalArticleCache(highlightKey: String): XpArticleReading = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * Same delegation as fetchCanvasOriginalArticle: generation is dropped and the one-argument
   * cache read answers.
   */
  suspend fun readCanvasOriginalArticleCache(highlightKey: String, generation: XpAnalyticsAttempt?): XpArticleReading = readCanvasOriginalArticleCache(highlightKey)

  /**
   * The generation overload below is the abstract one, so this form throws UNSUPPORTED unless
   * overridden.
   */
  suspend fun readJalvenorArticleCache(source: XpArticleSource): XpArticleReading = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun readJalvenorArticleCache(source: XpArticleSource, generation: XpAnalyticsAttempt?): XpArticleReading

  suspend fun fetchRoadTranslations(articleId: String): XpCanvas = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * The default body does nothing, so setting a locale never fails on an implementation that
   * ignores it.
   */
  fun setUiLocale(locale: String) {}

  suspend fun readJalvenorArticleAsset(source: XpArticleSource, highlightId: Long, token: String): XpArticleAssetBytes = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun fetchCanvasDisplay(highlightKey: String): XpCanvas

  @Throws(CoreException::class)
  suspend fun listJalvenorArticles(filter: Int, refresh: Boolean, cursor: Long = 0L, size: Int = 20, version: String? = null): XpArticleList = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * generation has no default, so reaching this overload needs an explicit argument, e.g.
   * generation = null.
   */
  @Throws(CoreException::class)
  suspend fun listJalvenorArticles(filter: Int, refresh: Boolean, cursor: Long = 0L, size: Int = 20, version: String? = null, generation: XpAnalyticsAttempt?): XpArticleList

  /**
   * expectedEtag defaults to null, and the result is the whole XpCanvasList rather than one
   * canvas.
   */
  suspend fun starSet(key: String, desired: Boolean, expectedEtag: String? = null): XpCanvasList

  suspend fun canvasListCache(): XpCanvasList

  suspend fun canvasListCache(generation: XpAnalyticsAttempt?): XpCanvasList

  suspend fun canvasList(): XpCanvasList

  suspend fun canvasList(generation: XpAnalyticsAttempt?): XpCanvasList

  suspend fun canvasRename(highlightKey: String, title: String): XpCanvas

  suspend fun canvasRemove(highlightKey: String): XpCanvasList

  suspend fun canvasFlush(highlightKey: String): XpCanvas

  suspend fun canvasSelectDay(highlightKey: String, day: Int): XpCanvas

  suspend fun posterBuild(key: String, template: String): XpPoster

  /**
   * May return null, unlike fetchCanvasDisplay, so callers must handle a missing result.
   */
  suspend fun readCanvasCache(highlightKey: String): XpCanvas?

  suspend fun fetchEditableSnapshot(highlightKey: String): XpCanvas

  suspend fun mutateField(highlightKey: String, edit: XpEdit): XpCanvas

  suspend fun mutateField(highlightKey: String, edit: XpEdit, generation: XpAnalyticsAttempt?): XpCanvas

  suspend fun jalvenorTripLinks(key: String): XpJalvenorTripLinks = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun jalvenorTripLink(key: String, tripKey: String, displayVersion: String): XpJalvenorTripLink = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * Unlike most defaults here, this one also sets a stableCode, so callers can match on that code
   * as well as the category.
   */
  suspend fun jalvenorMapRead(key: String, geometryKey: String, geometryVersion: String): XpJalvenorMap = throw CoreException(CoreErrorCategory.UNSUPPORTED, stableCode = "JALVENOR_MAP_UNSUPPORTED")

  /**
   * This carries a code distinct from jalvenorMapRead, so the two map reads can fail in ways
   * callers can tell apart.
   */
  suspend fun jalvenorOverviewMapRead(highlightKey: String, scope: JalvenorOverviewScope): XpJalvenorOverviewMap = throw CoreException(CoreErrorCategory.UNSUPPORTED, stableCode = "JALVENOR_OVERVIEW_MAP_UNSUPPORTED")

  suspend fun jalvenorTripUnlink(key: String, tripKey: String, displayVersion: String): Unit = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun inviteCreate(highlightKey: String): XpInvite

  suspend fun invitePreview(inviteCode: String): XpInvitePreview

  suspend fun inviteJoin(inviteCode: String): XpJoin

  /**
   * displayVersion defaults to null, so a call may pass the key alone.
   */
  suspend fun sharedCopy(key: String, displayVersion: String? = null): XpSharedCopy

  suspend fun collabFetch(highlightKey: String): XpCollab

  suspend fun collabAction(highlightKey: String, action: XpCollabAction): XpCollab

  suspend fun collabAction(highlightKey: String, action: XpCollabAction, generation: XpAnalyticsAttempt?): XpCollab

  suspend fun draftDiscard(key: String, localTripId: String, runId: String): XpCanvas

  suspend fun draftRetry(key: String, localTripId: String, runId: String): XpCanvas

  suspend fun placeSharePreview(key: String, reference: PlaceShareReference): XpPlaceSharePreview

  suspend fun placeShareCreate(key: String, reference: PlaceShareReference, displayVersion: String): XpShare

  suspend fun readElnoTraThumbnail(key: String, cacheKey: String): ByteArray

  suspend fun readElnoTraLarge(key: String, cacheKey: String): ByteArray

  suspend fun publicShareFetch(token: String, passcode: String? = null): XpCanvas

  suspend fun parkingGet(key: String): XpParkingState

  suspend fun parkingPut(key: String, point: XpParkingPoint): XpParkingState

  suspend fun parkingClear(key: String): XpParkingState

  suspend fun parkingResolve(key: String, resolve: Boolean): XpParkingState

  suspend fun categoryCreate(kind: String, name: String, idempotencyKey: String): XpLedger

  suspend fun categoryArchive(key: String, displayVersion: String): XpLedger

  suspend fun ledgerRosterSave(key: String, protocolVersion: Long, viewVersion: Int, viewRev: Long?, requests: List<XpLedgerParticipantChange>): XpLedger

  suspend fun ledgerRosterDiscard(key: String): Unit

  @Throws(CoreException::class)
  suspend fun mapRouteBuild(modules: Int, qos: Int, from: NavPoint?, to: NavPoint): XpMapRequest

  suspend fun submitFeedback(purpose: FeedbackPurpose, content: String?, contact: String?, details: String?, images: List<FeedbackImage>, screenHint: String?): XpFeedback

  /**
   * A plain call, so it can be made outside a coroutine.
   */
  fun networkChanged(network: NetworkSnapshot)

  /**
   * The default body does nothing, so calling it on an implementation that does not override it
   * has no effect.
   */
  fun startNetworkMonitoring() {}
}
