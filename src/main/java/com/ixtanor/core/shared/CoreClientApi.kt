package com.ixtanor.core.shared

/**
 * Every result is typed Any, so callers cast it themselves. Members with a default body throw
 * CoreException with UNSUPPORTED unless overridden, and callers must be ready for that category.
 */
interface CoreClientApi {
  /**
   * The callback takes no arguments, so it carries no detail about the invalidation. The caller
   * gets a function back and should keep it.
   */
  fun observeSessionInvalidation(callback: () -> Unit): () -> Unit

  /**
   * A null result is possible, so callers must handle it.
   */
  fun flag(key: String): Long?

  fun setFlag(key: String, value: Long)

  /**
   * Unlike setFlag, this one suspends and returns a result, so callers that need the value
   * persisted must await it.
   */
  suspend fun setFlagPersisted(key: String, value: Long): Any

  suspend fun shutdown(): Any

  suspend fun authState(): Any

  suspend fun authRestore(): Any

  suspend fun authLogout(): Any

  suspend fun authLoginEmail(email: String, code: String, nickname: String? = null, inviteCode: String? = null): Any

  suspend fun requestWechatChallenge(purpose: XpAuthPurpose): Any

  suspend fun authLoginWechat(): Any

  suspend fun authLoginApple(): Any

  suspend fun authLoginWechat(proof: XpWechatProof, context: XpNativeRegistrationContext? = null): Any

  suspend fun authBindWechat(proof: XpWechatProof): Any

  suspend fun verifyEmailBind(code: String): Any

  suspend fun expenseDraftBegin(key: String, tripId: Long?, category: Int): Any

  /**
   * Every field after version defaults to null, so a caller passes only the fields it supplies
   * while version is required on each call.
   */
  suspend fun expenseDraftSet(key: String, version: Int, merchant: String? = null, totalCents: Long? = null, rows: List<XpMoneyRow>? = null, facts: List<String>? = null): Any

  suspend fun expenseDraftRecognize(key: String, image: ByteArray, hint: String?): Any

  suspend fun expenseDraftSubmit(key: String, generation: XpAnalyticsAttempt?): Any

  suspend fun expenseDraftSubmit(key: String): Any

  suspend fun expenseDraftDiscard(key: String): Any

  suspend fun expenseDelete(key: String, id: Long): Any

  suspend fun ledgerFetch(key: String, prepareMembers: Boolean): Any

  suspend fun poiSearch(key: String, proximityMm: Int, keyword: String): Any

  suspend fun reservationTargets(key: String): Any

  suspend fun reservationQuery(key: String, ids: List<String>): Any

  suspend fun jalvenorArrive(highlightKey: String, items: String, method: String): Any

  suspend fun jalvenorUndo(highlightKey: String, items: String, method: String): Any

  suspend fun jalvenorSetCurrent(highlightKey: String, items: String, method: String): Any

  suspend fun tripCreatePoll(id: Long): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun tripCreateStart(key: String, source: XpTripCreateSource? = null): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun tripCreateCancel(id: Long): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun ledgerObserveSync(key: String, fullRefresh: Boolean): Any

  suspend fun ledgerSyncLocal(key: String, fullRefresh: Boolean): Any

  suspend fun ledgerReadCache(key: String, prepareRead: Boolean): Any

  suspend fun budgetSet(key: String, amountCents: Int, autoCloseDate: String, policy: String): Any

  suspend fun reminderSubscribe(): Any

  suspend fun reminderList(key: String): Any

  suspend fun reminderCancel(jobId: Long): Any

  suspend fun tripLinkCandidates(): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun voiceTranscribe(wav: ByteArray): Any

  suspend fun webAccessSession(purpose: Boolean): Any

  suspend fun parseLink(url: String): Any

  suspend fun profileFetch(): Any

  suspend fun profileUpdate(displayName: String, avatar: ByteArray, avatarContentType: String): Any

  suspend fun profileUpdateAvatarReference(displayName: String, avatarReference: String): Any

  suspend fun previewMerge(targetKey: String): Any

  suspend fun confirmMerge(targetKey: String, confirmSnapshotDigest: String): Any

  suspend fun shareCreate(key: String, generation: XpAnalyticsAttempt): Any

  suspend fun shareCreate(key: String): Any

  suspend fun analyticsFeature(featureId: String, increment: Int, drainMode: String, context: List<AnalyticsProp> = emptyList()): Any

  suspend fun analyticsAppOpened(startupMode: AnalyticsLaunchType, launchId: Long, foregroundDurationMs: Long): Any

  suspend fun analyticsViewRendered(attempt: XpAnalyticsAttempt): Any

  suspend fun analyticsPageVisible(appStreamId: String, attached: Boolean): Any

  suspend fun analyticsBeginAttempt(action: String, context: String, fields: List<AnalyticsProp> = emptyList()): Any

  fun analyticsArticleCreatedConsumed(attempt: XpAnalyticsAttempt)

  suspend fun analyticsFlush(force: Boolean = false): Any

  /**
   * Only the overload taking a generation must be implemented; this one throws UNSUPPORTED unless
   * overridden, so callers omitting the generation can fail on some implementations.
   */
  suspend fun fetchJalvenorArticle(source: XpArticleSource): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun fetchJalvenorArticle(source: XpArticleSource, generation: XpAnalyticsAttempt): Any

  suspend fun articleMakeSame(source: XpArticleSource, highlightId: Long?): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun articleMakeSame(source: XpArticleSource, highlightId: Long?, generation: XpAnalyticsAttempt): Any

  /**
   * Paging starts at cursor 0 with pages of 20 unless the caller overrides them.
   */
  suspend fun articleTravelCandidates(source: XpArticleSource, openGeneration: Boolean, cursor: Int = 0, size: Int = 20): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun fetchCanvasOriginalArticle(highlightKey: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * When an implementation does not override this, the generation is dropped and the call goes to
   * the single-argument overload, which throws UNSUPPORTED by default.
   */
  suspend fun fetchCanvasOriginalArticle(highlightKey: String, generation: XpAnalyticsAttempt): Any = fetchCanvasOriginalArticle(highlightKey)

  suspend fun readCanvasOriginalArticleCache(highlightKey: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * The generation is dropped here by default, just as in fetchCanvasOriginalArticle, so the cache
   * read without it decides the result.
   */
  suspend fun readCanvasOriginalArticleCache(highlightKey: String, generation: XpAnalyticsAttempt): Any = readCanvasOriginalArticleCache(highlightKey)

  suspend fun readJalvenorArticleCache(source: XpArticleSource): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun readJalvenorArticleCache(source: XpArticleSource, generation: XpAnalyticsAttempt): Any

  suspend fun fetchRoadTranslations(articleId: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * By default this does nothing, so an implementation that does not override it ignores the
   * locale.
   */
  fun setUiLocale(locale: String) {}

  suspend fun readJalvenorArticleAsset(source: XpArticleSource, highlightId: Long, token: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun fetchCanvasDisplay(highlightKey: String): Any

  @Throws(CoreException::class)
  suspend fun listJalvenorArticles(filter: Int, refresh: Boolean, cursor: Long = 0L, size: Int = 20, version: String? = null): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  @Throws(CoreException::class)
  suspend fun listJalvenorArticles(filter: Int, refresh: Boolean, cursor: Long = 0L, size: Int = 20, version: String? = null, generation: XpAnalyticsAttempt): Any

  /**
   * The expected etag is optional and defaults to null.
   */
  suspend fun starSet(key: String, desired: Boolean, expectedEtag: String? = null): Any

  suspend fun canvasListCache(): Any

  suspend fun canvasListCache(generation: XpAnalyticsAttempt): Any

  suspend fun canvasList(): Any

  suspend fun canvasList(generation: XpAnalyticsAttempt): Any

  suspend fun canvasRename(highlightKey: String, title: String): Any

  suspend fun canvasRemove(highlightKey: String): Any

  suspend fun canvasFlush(highlightKey: String): Any

  suspend fun canvasSelectDay(highlightKey: String, day: Int): Any

  suspend fun posterBuild(key: String, template: String): Any

  suspend fun readCanvasCache(highlightKey: String): Any

  suspend fun fetchEditableSnapshot(highlightKey: String): Any

  suspend fun mutateField(highlightKey: String, edit: XpEdit): Any

  suspend fun mutateField(highlightKey: String, edit: XpEdit, generation: XpAnalyticsAttempt): Any

  suspend fun jalvenorTripLinks(key: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun jalvenorTripLink(key: String, tripKey: String, displayVersion: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  /**
   * This throws UNSUPPORTED with its own code, which lets callers tell a missing map reader apart
   * from other unsupported calls.
   */
  suspend fun jalvenorMapRead(key: String, geometryKey: String, geometryVersion: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED, stableCode = "JALVENOR_MAP_UNSUPPORTED")

  /**
   * This carries a code distinct from jalvenorMapRead, so the two map reads can fail in ways
   * callers can tell apart.
   */
  suspend fun jalvenorOverviewMapRead(highlightKey: String, scope: JalvenorOverviewScope): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED, stableCode = "JALVENOR_OVERVIEW_MAP_UNSUPPORTED")

  suspend fun jalvenorTripUnlink(key: String, tripKey: String, displayVersion: String): Any = throw CoreException(CoreErrorCategory.UNSUPPORTED)

  suspend fun inviteCreate(highlightKey: String): Any

  suspend fun invitePreview(inviteCode: String): Any

  suspend fun inviteJoin(inviteCode: String): Any

  suspend fun sharedCopy(key: String, displayVersion: String? = null): Any

  suspend fun collabFetch(highlightKey: String): Any

  suspend fun collabAction(highlightKey: String, action: XpCollabAction): Any

  suspend fun collabAction(highlightKey: String, action: XpCollabAction, generation: XpAnalyticsAttempt): Any

  suspend fun draftDiscard(key: String, localTripId: String, runId: String): Any

  suspend fun draftRetry(key: String, localTripId: String, runId: String): Any

  suspend fun placeSharePreview(key: String, reference: PlaceShareReference): Any

  suspend fun placeShareCreate(key: String, reference: PlaceShareReference, displayVersion: String): Any

  suspend fun readElnoTraThumbnail(key: String, cacheKey: String): Any

  suspend fun readElnoTraLarge(key: String, cacheKey: String): Any

  suspend fun publicShareFetch(token: String, passcode: String? = null): Any

  suspend fun parkingGet(key: String): Any

  suspend fun parkingPut(key: String, point: XpParkingPoint): Any

  suspend fun parkingClear(key: String): Any

  suspend fun parkingResolve(key: String, resolve: Boolean): Any

  suspend fun categoryCreate(kind: String, name: String, idempotencyKey: String): Any

  suspend fun categoryArchive(key: String, displayVersion: String): Any

  /**
   * viewRev may be null, while protocolVersion and viewVersion are always required.
   */
  suspend fun ledgerRosterSave(key: String, protocolVersion: Long, viewVersion: Int, viewRev: Long?, requests: List<XpLedgerParticipantChange>): Any

  suspend fun ledgerRosterDiscard(key: String): Any

  /**
   * CoreException is the only exception this declaration lists.
   */
  @Throws(CoreException::class)
  suspend fun mapRouteBuild(modules: Int, qos: Int, from: NavPoint, to: NavPoint): Any

  suspend fun submitFeedback(purpose: FeedbackPurpose, content: String, contact: String, details: String, images: List<FeedbackImage>, screenHint: String): Any

  fun networkChanged(network: NetworkSnapshot)

  /**
   * By default this does nothing; networkChanged has no default, so every implementation must
   * accept snapshots.
   */
  fun startNetworkMonitoring() {}
}
