/*
 * Split out of JalvenorStops.kt: the first commit's lines of object JalvenorStops that the compiled
 * JalvenorStops.kt does not carry yet, in their original order. renderJalvenorContent is the whole
 * roadbook day screen (its header and 45-argument body JalvenorDayBody, the stop detail sheet, the
 * place share sheet, the trip-create sheet over app.canvas.TripCreateViewModel, the linked-canvas
 * dialog and the navigation-app chooser, on JalvenorState, app.session and app.stops helpers, none of
 * which exist yet); matchesSelectedStop serves only its stop detail sheet. The built trip screen
 * shows a roadbook day's segments, stays and draft stops through the rows in JalvenorStops.kt
 * (CanvasBody).
 */
package app.jalvenor

object JalvenorStops {

    /** Renders the jalvenor screen for the current day together with its sheets and dialogs. */
    @Composable
    fun renderJalvenorContent(
        viewModel: JalvenorViewModel,
        state: JalvenorState?,
        expanded: Boolean,
        navigation: LinkedCanvasOpener?,
        onShowDayPicker: () -> Unit
    ) {
        val canvas = viewModel.getCanvas()
        val day = viewModel.getCurrentDay()
        val language = LocalAppLanguage.current.languageTag()
        val displayTextSource = viewModel.displayTextSource()
        val displayText = remember(displayTextSource, language) { CanvasDisplayText.read(displayTextSource, language) }
        val labelOf: (XpRbStop) -> String = { stop -> stopLabel(displayText, stop) }
        // Only days that are not stays get an overnight label. An overnightStop index outside the
        // stop list, or a label that is blank after trimming, gives null.
        val overnightLabel = day?.takeIf { !it.rbStaying }?.let { stayDay ->
            stayDay.stops.getOrNull(stayDay.overnightStop)?.let { labelOf(it).trim() }?.takeIf { it.isNotEmpty() }
        }
        val canEdit = canvas != null && (canvas.role == MemberRole.OWNER || canvas.role == MemberRole.EDITOR
            || canvas.role == MemberRole.PARTICIPANT)
        val editingEnabled = viewModel.isEditingEnabled()
        // Public canvases, canvases whose read is denied, and blank ids give no canvasId. That
        // turns sharing off and keeps PlaceShareSheet from opening.
        val canvasId = canvas?.takeIf { !it.isPublic && !it.readDenied }?.canvasId?.takeIf { it.isNotBlank() }
        val canShare = canEdit && canvasId != null
        val userId = LocalSession.current?.userId()
        // Keyed on canvas, user and share permission, so an open share sheet is closed when any of
        // these changes.
        val shareReference = remember(canvasId, userId, canShare) { mutableStateOf<PlaceShareReference?>(null) }
        val onShareReference: ((PlaceShareReference?) -> Unit)? = if (canShare) {
            // Remembered on the state holder so the callback keeps its identity across
            // recompositions while sharing stays enabled.
            remember(shareReference) { { reference: PlaceShareReference? -> shareReference.value = reference } }
        } else {
            null
        }
        if (canvasId != null) {
            val reference = shareReference.value
            if (reference != null) {
                PlaceShareSheet(
                    viewModel.appContext,
                    canvasId,
                    reference,
                    onDismiss = remember(shareReference) { { shareReference.value = null } }
                )
            }
        }
        val shareHintShown = remember(canvasId, userId) { mutableStateOf(false) }
        val navigationTarget = remember { mutableStateOf<Pair<NavPoint, NavPoint>?>(null) }
        val touching = remember { mutableStateOf(false) }
        val touchCount = remember { mutableIntStateOf(0) }
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // Seeded from the current lifecycle state. The observer below keeps it in step on every
        // lifecycle event until the effect is disposed.
        val resumed = remember(lifecycle) { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
        val windowFocused = LocalWindowInfo.current.isWindowFocused
        DisposableEffect(lifecycle) {
            val observer = LifecycleEventObserver { _, _ ->
                resumed.value = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }
            lifecycle.addObserver(observer)
            onDispose { lifecycle.removeObserver(observer) }
        }
        // With no current day the id is empty, so all state keyed on dayId is shared by the no-day
        // case.
        val dayId = day?.dayId ?: ""
        val scrollOffset = remember(dayId) { mutableFloatStateOf(0f) }
        // The header counts as collapsed once the scroll offset goes below zero. A new day gets a
        // new offset starting at 0, so the header starts expanded.
        val headerCollapsed = remember(scrollOffset) { derivedStateOf { scrollOffset.floatValue < 0f } }
        val session = LocalSession.current
        val sessionUserId = session?.userId()
        // Not keyed on day or user, so the token only grows for the life of the saved state. A
        // stale token therefore never matches again.
        val detailToken = rememberSaveable { mutableLongStateOf(0L) }
        // Keyed on day and user, so switching either drops the selection, the detail and the
        // expansion together.
        val selectedStopKey = rememberSaveable(dayId, sessionUserId) { mutableStateOf<String?>(null) }
        val detailExpanded = rememberSaveable(dayId, sessionUserId) { mutableStateOf(false) }
        val stopDetail = rememberSaveable(dayId, sessionUserId) { mutableStateOf<String?>(null) }
        val stopKeyOf: (XpRbStop) -> String? = { stop ->
            StopStateHelpers.stopKeyOf(stop, dayId, canvas?.days ?: emptyList())
        }
        val selectedKey = selectedStopKey.value
        val selectedStop = if (selectedKey != null) {
            day?.stops?.firstOrNull { stopKeyOf(it) == selectedKey }
        } else {
            null
        }
        val linkBusy = remember(dayId) { mutableStateOf(false) }
        val linkedTrip = remember(dayId, sessionUserId) { mutableStateOf<Pair<String, Boolean>?>(null) }
        val onLinkTrip: (XpRbStop) -> Unit = { stop -> openTripLink(stop, canvas, viewModel, linkBusy, linkedTrip) }
        // A pending edit belongs to one day and user. It is cleared when either changes or this
        // content leaves composition.
        DisposableEffect(dayId, sessionUserId) {
            onDispose { viewModel.clearPendingEdit() }
        }
        // Opening a stop clears the previous detail and collapses the sheet before bumping the
        // token. The new sheet therefore never starts with the last stop's detail or expansion.
        val onOpenStop: (XpRbStop) -> Unit = { stop ->
            linkBusy.value = false
            selectedStopKey.value = stopKeyOf(stop)
            stopDetail.value = null
            detailExpanded.value = false
            detailToken.longValue++
        }
        // Drops a selection whose key no longer matches any stop of the loaded day, for example
        // after the stop was removed. The day != null guard keeps the key while the day is not
        // loaded yet. The token bump stops in-flight loads from applying.
        LaunchedEffect(dayId, selectedStopKey.value, selectedStop == null) {
            if (day != null && selectedStop == null && selectedStopKey.value != null) {
                selectedStopKey.value = null
                detailToken.longValue++
            }
        }
        val headerBounds = remember(state, dayId) { mutableStateOf<Rect?>(null) }
        val listBounds = remember(state, dayId) { mutableStateOf<Rect?>(null) }
        val actionBounds = remember(state, dayId) { mutableStateOf<Rect?>(null) }
        // Anchors are pushed again whenever any measured bounds change. They are cleared for the
        // canvas when state or day changes or the screen is disposed.
        LaunchedEffect(state, canvas, dayId, headerBounds.value, listBounds.value, actionBounds.value) {
            state?.updateAnchors(canvas, dayId, headerBounds.value, listBounds.value, actionBounds.value)
        }
        DisposableEffect(state, dayId) {
            onDispose { state?.clearAnchors(canvas) }
        }
        // The in-memory mode wins, then the name saved for this day. A saved name that is not a
        // valid IntroductionMode is ignored, and PREVIEW is the fallback.
        val introductionMode = viewModel.introductionModes[dayId]
            ?: viewModel.savedState.get<String>("introduction:$dayId")?.let { saved ->
                runCatching { IntroductionMode.valueOf(saved) }.getOrNull()
            }
            ?: IntroductionMode.PREVIEW
        // A blank article introduction means no introduction at all. Otherwise, display text for
        // the day replaces it when present.
        val introductionText = day?.articleIntroduction?.text?.takeIf { !it.isBlank() }?.let { text ->
            displayText.roadIntroduction(day.dayId) ?: text
        }
        val listState = rememberSaveable(dayId, saver = LazyListState.Saver) { LazyListState() }
        val introductionExpanded = remember(dayId) { mutableStateOf(false) }
        val headerHeight = remember { mutableIntStateOf(0) }
        val stayListHeight = remember(dayId) { mutableIntStateOf(0) }
        val segmentListHeight = remember(dayId) { mutableIntStateOf(0) }
        val density = LocalDensity.current
        val textMeasurer = rememberTextMeasurer()
        val hintStyle = MaterialTheme.typography.bodySmall
        val dividerColor = MaterialTheme.colorScheme.outlineVariant
        val gapHint = stringResource(2131624523, 15)
        val rowHeight = textMeasurer.measure(stringResource(2131624736), MaterialTheme.typography.bodyMedium).size.height
        // Rows are at least 48dp high, or as high as one measured line of body text
        val minRowHeight = maxOf(48.dp, with(density) { rowHeight.toDp() })
        val header: @Composable () -> Unit = {
            JalvenorDayHeader(
                headerHeight, state, headerBounds, day, canvas, viewModel, onShowDayPicker, labelOf, canEdit
            )
        }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .pointerInput(dayId) {
                    awaitEachGesture {
                        // requireUnconsumed = false lets touches that children already consumed,
                        // such as list scrolls and buttons, still count as touching.
                        awaitFirstDown(requireUnconsumed = false)
                        touching.value = true
                        waitForUpOrCancellation()
                        touching.value = false
                        // The count goes up once per finished gesture, whether it ended in an up
                        // or a cancellation.
                        touchCount.intValue++
                    }
                }
        ) {
            JalvenorDayBody(
                constraintsScope = this,
                density = density,
                day = day,
                minRowHeight = minRowHeight,
                dayId = dayId,
                viewModel = viewModel,
                introductionMode = introductionMode,
                expanded = expanded,
                windowFocused = windowFocused,
                selectedStop = selectedStop,
                textMeasurer = textMeasurer,
                gapHint = gapHint,
                hintStyle = hintStyle,
                headerHeight = headerHeight,
                introductionText = introductionText,
                canShare = canShare,
                overnightLabel = overnightLabel,
                listState = listState,
                introductionExpanded = introductionExpanded,
                linkBusy = linkBusy,
                linkedTrip = linkedTrip,
                scrollOffset = scrollOffset,
                resumed = resumed,
                navigationTarget = navigationTarget,
                shareReference = shareReference,
                shareHintShown = shareHintShown,
                touching = touching,
                touchCount = touchCount,
                header = header,
                dividerColor = dividerColor,
                headerCollapsed = headerCollapsed,
                stayListHeight = stayListHeight,
                segmentListHeight = segmentListHeight,
                canvasId = canvasId,
                state = state,
                listBounds = listBounds,
                userId = userId,
                editingEnabled = editingEnabled,
                labelOf = labelOf,
                onOpenStop = onOpenStop,
                stopKeyOf = stopKeyOf,
                onLinkTrip = onLinkTrip,
                onShareReference = onShareReference,
                canEdit = canEdit,
                actionBounds = actionBounds
            )
        }
        if (selectedStop != null) {
            // The token and key are read at composition and captured by onLoad and
            // isStillSelected. A later bump of detailToken makes those captured values stale, so
            // work from the earlier sheet is ignored.
            val token = detailToken.longValue
            val stopKey = selectedStopKey.value
            // Including the token makes opening the same stop again build a fresh StopDetailSheet,
            // because onOpenStop always increments it. Without it the old sheet and its loaded
            // state would stay.
            key(
                dayId,
                sessionUserId,
                selectedStop.occurrenceId ?: selectedStop.routeItemId ?: selectedStop.name ?: "",
                token
            ) {
                StopDetailSheet(
                    selectedStop,
                    detailExpanded.value,
                    editingEnabled,
                    viewModel.appContext,
                    onLoad = {
                        val detail = viewModel.loadStopDetail(selectedStop)
                        if (matchesSelectedStop(
                                token, stopKey, session, sessionUserId, viewModel, dayId, selectedStop,
                                detailToken, selectedStopKey
                            )
                        ) {
                            // A load can finish after the user opened another stop, switched day
                            // or signed out. Without the check above, its detail would show
                            // against the wrong selection.
                            stopDetail.value = detail
                        }
                    },
                    isStillSelected = {
                        matchesSelectedStop(
                            token, stopKey, session, sessionUserId, viewModel, dayId, selectedStop,
                            detailToken, selectedStopKey
                        )
                    }
                )
            }
        }
        val tripCreateSource = viewModel.tripCreateSource.value
        if (tripCreateSource != null) {
            val roadCanvasId = tripCreateSource.roadCanvasId
            // Throws if there is no ViewModelStoreOwner in scope; hiltViewModel needs one.
            val owner = checkNotNull(LocalViewModelStoreOwner.current)
            // The ViewModel key includes the user and the road canvas, so another user or canvas
            // gets its own trip-create state. Without a session, "standalone" is used.
            val scope = LocalSession.current?.userId() ?: "standalone"
            val tripCreateViewModel: TripCreateViewModel = hiltViewModel(owner, "$scope-trip-create-$roadCanvasId")
            // start runs again only when a different trip-create source is set, not on every
            // recomposition.
            LaunchedEffect(tripCreateSource) {
                tripCreateViewModel.start(tripCreateSource)
            }
            val stopName = day?.stops?.firstOrNull { it.occurrenceId == tripCreateSource.occurrenceId }?.name
            TripCreateSheet(
                stopName ?: "",
                tripCreateViewModel,
                onCreated = { createdCanvasId: String ->
                    viewModel.dismissTripCreation()
                    navigation?.openCanvas(createdCanvasId)
                },
                onDismiss = viewModel::dismissTripCreation
            )
        }
        val linked = linkedTrip.value
        if (linked != null) {
            val (linkedCanvasId, linkedOwned) = linked
            LinkedCanvasDialog(
                viewModel,
                linkedCanvasId,
                linkedOwned,
                onDismiss = { linkedTrip.value = null },
                onOpen = remember(navigation) { { id: String -> navigation?.openCanvas(id) } }
            )
        }
        val target = navigationTarget.value
        if (target != null) {
            val (from, to) = target
            NavigationAppChooser(
                viewModel.appContext,
                from,
                to,
                onDismiss = remember { { navigationTarget.value = null } }
            )
        }
    }

    /** Checks whether the stop selected under the given token and key is still the selected one. */
    fun matchesSelectedStop(
        token: Long,
        stopKey: String?,
        session: Session?,
        userId: String?,
        viewModel: JalvenorViewModel,
        dayId: String,
        stop: XpRbStop,
        tokenState: MutableLongState,
        selectedKeyState: MutableState<String?>
    ): Boolean {
        // True only if nothing changed since the load began: same token, same selected key, same
        // signed-in user, same current day, and the stop still resolves to the same key in the
        // current canvas. Any mismatch means the sheet's result is stale.
        if (tokenState.longValue == token && selectedKeyState.value == stopKey) {
            if (session?.userId() == userId) {
                if (viewModel.getCurrentDay()?.dayId == dayId) {
                    val days = viewModel.getCanvas()?.days
                    if (StopStateHelpers.stopKeyOf(stop, dayId, days ?: emptyList()) == stopKey) {
                        return true
                    }
                }
            }
        }
        return false
    }

}
