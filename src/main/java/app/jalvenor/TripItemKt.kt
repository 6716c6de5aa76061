/*
 * Draws the itinerary screen for one selected day of a trip canvas and the dialogs and sheets that
 * edit it. tripCanvasContent holds the shared state: the open time or duration picker, the focused
 * memo, the drag position and the measured row heights. It passes that state down to one
 * TripItemRow per item, and the rows report changes back through callbacks. Picker values stay
 * local until commitPickerEdit turns them into an XpEdit. That happens when another picker opens,
 * when the same picker is tapped again, when a memo is typed into, or when the screen is disposed.
 * Plain helpers at the end build the day, time, reservation and city texts that the rows show.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.collab.CollabViewModel
import app.collab.ui.MemoConflictDialog
import app.collab.ui.PoiCollabPanel
import app.day.TripDayCityDialog
import app.feedback.LocalUiFeedback
import app.feedback.UiFeedback
import app.map.MapNavigationDialog
import app.trip.ui2.languageLocal
import app.ui.kit.AccentButton
import app.ui.kit.TripAccent
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.DisplayFormat
import com.ixtanor.core.shared.DraftStatus
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.SubtypeNames
import com.ixtanor.core.shared.TransportMode
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpTripItem
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Minutes offered by the duration wheel, in ascending order from half an hour to eight hours.
 * TripItemRow copies this list and adds the item's own duration when it is not already listed.
 */
val durationOptions = listOf(30L, 60L, 90L, 120L, 150L, 180L, 240L, 300L, 360L, 480L)

// Amber used for reservation warnings and draft problems.
private val WarningAmber = Color(0xFFD97706)

/**
 * Shows one status line for each draft of the current canvas whose targetKey equals the item's
 * routeItemId. A null canvas gives no drafts and nothing is drawn. Only SAVING, DIRTY, FAILED,
 * CONFLICT and BLOCKED produce visible text. Any other status still emits an empty padded Column.
 */
@Composable
fun TripItemDraftStatus(viewModel: CanvasDetailViewModel, item: XpTripItem) {
    // Drafts are matched by plain equality on the key, so an item with a null routeItemId matches
    // only drafts whose key is also null.
    val drafts = viewModel.currentCanvas()?.drafts.orEmpty().filter { it.targetKey == item.routeItemId }
    drafts.forEach { view ->
        Column(modifier = Modifier.padding(start = 34.dp)) {
            // SAVING and DIRTY share one passive label. The failing states get an action, except
            // BLOCKED, which only reports.
            when (view.draftStatus) {
                DraftStatus.SAVING, DraftStatus.DIRTY -> Text(
                    stringResource(R.string.trip_draft_saving),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                // A failed save is retried by tapping the label itself. The clip comes before
                // clickable so the ripple follows the rounded corners.
                DraftStatus.FAILED -> Text(
                    stringResource(R.string.trip_draft_retry),
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable { viewModel.retryDraftSave(view) }
                        .padding(4.dp)
                        .testTag("draft.retry"),
                    color = WarningAmber,
                    style = MaterialTheme.typography.labelSmall,
                )
                // A conflict offers both outcomes: retry pushes the local draft again, and discard
                // drops it through the view model.
                DraftStatus.CONFLICT -> Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.trip_draft_conflict),
                        color = WarningAmber,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // This button uses the same test tag as the FAILED label, so tests find retry
                    // the same way in both states.
                    TextButton(
                        onClick = { viewModel.retryDraftSave(view) },
                        modifier = Modifier.testTag("draft.retry"),
                    ) {
                        Text(stringResource(R.string.action_retry))
                    }
                    TextButton(
                        onClick = { viewModel.discardDraft(view) },
                        modifier = Modifier.testTag("draft.discard"),
                    ) {
                        Text(stringResource(R.string.action_discard))
                    }
                }
                // BLOCKED has no action here and is only shown in the error colour.
                DraftStatus.BLOCKED -> Text(
                    stringResource(R.string.trip_draft_blocked),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall,
                )
                else -> Unit
            }
        }
    }
}

/**
 * Overflow menu for one trip item. Each entry appears only when its callback is non-null, in the
 * order share, reorder, move to day. Choosing an entry closes the menu before running the
 * callback.
 */
@Composable
fun TripItemMenu(
    onReorder: (() -> Unit)?,
    onMoveToDay: (() -> Unit)?,
    onShare: (() -> Unit)?,
) {
    val context = LocalContext.current
    // The open flag is plain remembered state, so the menu starts closed whenever the button
    // re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(
            onClick = { expanded = true },
            modifier = Modifier.semantics { contentDescription = context.getString(R.string.trip_item_more) },
        ) {
            Icon(Icons.Filled.MoreVert, contentDescription = null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            if (onShare != null) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.trip_action_share)) },
                    onClick = {
                        expanded = false
                        onShare()
                    },
                )
            }
            if (onReorder != null) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.trip_action_reorder)) },
                    onClick = {
                        expanded = false
                        onReorder()
                    },
                )
            }
            if (onMoveToDay != null) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.trip_action_move_to_day)) },
                    onClick = {
                        expanded = false
                        onMoveToDay()
                    },
                )
            }
        }
    }
}

/**
 * Memo editor for one item, keyed by memoKey. The shown text is the view model's pending draft
 * when there is one, else the item's initial memo. Typing schedules a save job that replaces any
 * earlier one. An explicit submit saves at once and may return a conflict, which opens
 * MemoConflictDialog. Losing focus flushes the draft. Read-only users see the memo only when it is
 * non-empty.
 */
@Composable
fun TripItemMemo(
    viewModel: CanvasDetailViewModel,
    day: XpCanvasDay,
    item: XpTripItem,
    memoKey: String,
    editable: Boolean,
    focusedMemoKey: String?,
    onMemoFocusChange: (String?) -> Unit,
    memoLength: Int,
    onMemoLengthChange: (Int) -> Unit,
    commitPicker: () -> Unit,
    displayMemo: String?,
) {
    // A null initial memo is treated as empty text throughout the rest of this function.
    val initialMemo = item.memoEditorInitial ?: ""
    val pendingMemo = viewModel.memoDrafts[memoKey]
    // Decides whether the small label above the editor is drawn. Unsaved pending text counts as a
    // memo.
    val hasMemo = (pendingMemo ?: initialMemo).isNotEmpty()
    // A local pending text or a stored draft with field "memo" for this key both count as an edit
    // in progress. Either one suppresses the translated memo.
    val hasMemoDraft = pendingMemo != null ||
        viewModel.currentCanvas()?.drafts.orEmpty().any { it.targetKey == memoKey && it.field == "memo" }
    // A translated memo is only shown while the memo is still the untouched description.
    val translatedMemo = item.description?.takeUnless { it.isBlank() }?.let { description ->
        displayMemo?.takeUnless { it.isBlank() }
            ?.takeIf { !item.hasUserMemo && !hasMemoDraft && item.memoEditorInitial == description }
    }
    // Keyed on view model, day and memo key, so a row reused for another item or day starts
    // showing the translation again.
    var showOriginal by remember(viewModel, day.index, memoKey) { mutableStateOf(false) }
    val feedback = LocalUiFeedback.current
    // Holds the most recent scheduled save, so the next keystroke or an explicit submit can cancel
    // it.
    var memoSaveJob by remember(viewModel, day.index, memoKey) { mutableStateOf<Job?>(null) }
    // Mirrors the last typed text for the explicit submit. It starts at the initial memo, not at
    // the pending draft.
    var memoText by remember(viewModel, day.index, memoKey) { mutableStateOf(initialMemo) }
    // Also keyed on the initial memo, so an open conflict is dropped when the server memo changes
    // underneath it.
    var pendingConflict by remember(viewModel, day.index, memoKey, initialMemo) {
        mutableStateOf<Triple<XpEdit, String, MemoSnapshot>?>(null)
    }
    // When the row leaves composition or its keys change, the scheduled save is cancelled and any
    // open conflict is cleared.
    DisposableEffect(viewModel, day.index, memoKey, initialMemo) {
        onDispose {
            memoSaveJob?.cancel()
            pendingConflict = null
        }
    }
    // Editable users always get the editor row, even with no memo yet. The placeholder below then
    // invites input.
    if (editable) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                Icons.Filled.Edit,
                contentDescription = null,
                modifier = Modifier.padding(top = 6.dp).size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Column(modifier = Modifier.weight(1f)) {
                // The label is shown only when there is some text, either pending or initial.
                if (hasMemo) {
                    Text(
                        stringResource(R.string.trip_memo_label),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Box {
                    // The translation is shown as tappable text only while the user has not asked
                    // for the original and this memo is not focused. Tapping it switches to the
                    // real text field.
                    if (translatedMemo != null && !showOriginal && focusedMemoKey != memoKey) {
                        Text(
                            translatedMemo,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 44.dp)
                                .testTag("trip.memo.$memoKey")
                                .clickable { showOriginal = true }
                                .padding(vertical = 6.dp),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    } else {
                        // The field shows the pending draft over the initial memo. It is given
                        // 500, the same limit the counter below displays.
                        MemoTextField(
                            pendingMemo ?: initialMemo,
                            Modifier
                                .heightIn(min = 44.dp)
                                .testTag("trip.memo.$memoKey")
                                .padding(vertical = 6.dp),
                            false,
                            500,
                            showOriginal,
                            { text: String ->
                                commitPicker()
                                // commitPicker runs first, so an open time or duration picker is
                                // written before this memo claims the focus.
                                onMemoFocusChange(memoKey)
                                // Keeps the latest text for the explicit submit path below.
                                memoText = text
                                onMemoLengthChange(text.length)
                                // Cancelling before rescheduling means only the job for the newest
                                // text remains pending.
                                memoSaveJob?.cancel()
                                memoSaveJob = viewModel.scheduleMemoSave(day, item, memoKey, text, initialMemo, feedback)
                            },
                            {
                                // This callback drops the draft for this key and resets the shared
                                // counter to zero.
                                viewModel.clearMemoDraft(memoKey)
                                onMemoLengthChange(0)
                            },
                            {
                                // An explicit submit cancels the pending job so the same text is
                                // not saved twice. saveMemo returns a conflict triple, or null
                                // when there is nothing to resolve.
                                memoSaveJob?.cancel()
                                memoSaveJob = null
                                // A non-null result opens the conflict dialog below with the edit,
                                // the text and the remote snapshot.
                                pendingConflict = viewModel.saveMemo(day, item, memoKey, memoText, initialMemo)
                            },
                            { focused: Boolean ->
                                if (focused) {
                                    showOriginal = false
                                    onMemoFocusChange(memoKey)
                                } else if (focusedMemoKey == memoKey) {
                                    onMemoFocusChange(null)
                                    // The job is dropped from the variable without cancel, so a
                                    // save that is already scheduled still runs.
                                    memoSaveJob = null
                                    viewModel.flushMemoDraft(memoKey)
                                }
                            },
                        )
                    }
                    // The placeholder is drawn on top in the same Box. It depends only on the
                    // initial memo and the focus, not on pending text.
                    if (initialMemo.isEmpty() && focusedMemoKey != memoKey) {
                        Text(
                            stringResource(R.string.trip_memo_placeholder),
                            modifier = Modifier.padding(start = 4.dp, top = 6.dp),
                            color = TripAccent,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // memoLength is shared hoisted state, and only the focused memo shows the counter,
                // so one count serves every row.
                if (focusedMemoKey == memoKey) {
                    Text(
                        "$memoLength/500",
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // The first callback keeps the remote memo and the second overwrites it with the local
        // edit and text. Both close the dialog.
        pendingConflict?.let { (edit, text, snapshot) ->
            MemoConflictDialog(
                {
                    viewModel.keepRemoteMemo(snapshot)
                    pendingConflict = null
                },
                {
                    viewModel.overwriteMemo(memoKey, edit, text, snapshot)
                    pendingConflict = null
                },
            )
        }
    } else if (initialMemo.isNotEmpty()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                Icons.Filled.Edit,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Column {
                Text(
                    stringResource(R.string.trip_memo_label),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    translatedMemo ?: initialMemo,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Bottom sheet for moving an item to another day. The targets are every day index except the
 * current one. Tapping a day only records the choice through onSelectTarget. Confirm is enabled
 * only while the recorded choice is one of the targets, so the caller's initial -1 keeps it
 * disabled until a day is picked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoveToDaySheet(
    days: List<XpCanvasDay>,
    currentDayIndex: Int,
    selectedTarget: Int,
    onSelectTarget: (Int) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    val context = LocalContext.current
    // Targets are day.index values, and the labels below show them 1-based. For example, index 2
    // is shown as the day-three prefix.
    val targets = days.map { it.index }.filter { it != currentDayIndex }
    // With a single-day canvas there is nowhere to move, so the sheet asks to be dismissed during
    // composition and draws nothing.
    if (targets.isEmpty()) {
        onDismiss()
        return
    }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            targets.forEach { target ->
                TextButton(
                    onClick = { onSelectTarget(target) },
                    modifier = Modifier.fillMaxWidth().testTag("move.day.$target"),
                ) {
                    Text(
                        context.getString(R.string.trip_day_prefix, target + 1),
                        color = if (target == selectedTarget) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.action_cancel))
                }
                TextButton(
                    onClick = { onConfirm(selectedTarget) },
                    enabled = selectedTarget in targets,
                ) {
                    Text(stringResource(R.string.trip_move_to_day_confirm))
                }
            }
        }
    }
}

/**
 * Shows an item's reservation summary and tips below its header, indented to line up with the card
 * text. It draws nothing when both are absent. The summary turns amber when a reservation is
 * required but not yet booked.
 */
@Composable
fun TripItemReservation(item: XpTripItem) {
    val context = LocalContext.current
    // The deadline text is wrapped in a formatted string resource before reservationSummary joins
    // it with the other parts.
    val summary = reservationSummary(item, context::getString) { deadline ->
        context.getString(R.string.trip_reservation_deadline, deadline)
    }
    // An empty tips string counts as no tips.
    val tips = item.reservationTips?.takeIf { it.isNotEmpty() }
    if (summary == null && tips == null) return
    Column(modifier = Modifier.padding(start = 34.dp)) {
        if (summary != null) {
            Text(
                summary,
                color = if (item.reservationRequired && !item.reservationBooked) {
                    WarningAmber
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (tips != null) {
            Text(
                tips,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Root of the trip screen. It reads the canvas and the selected day from the view model and lists
 * the day's items with a header of day, city, start date and day actions. It keeps all dialogs'
 * open state locally and shows each dialog when its state is set. Picker, drag and memo-focus
 * state live here and are threaded into each TripItemRow. Any open picker is committed when the
 * screen is disposed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun tripCanvasContent(
    viewModel: CanvasDetailViewModel,
    onShowDayPicker: () -> Unit,
    collab: CollabViewModel?,
) {
    val canvas = viewModel.currentCanvas()
    val selectedDay = viewModel.selectedDay()
    // Sharing needs a non-public canvas that the user can read, a role other than NONE and a
    // non-blank id. Otherwise this is null and all share paths are off.
    val collabCanvasId = canvas
        ?.takeIf { !it.isPublic && !it.readDenied && it.role != MemberRole.NONE }
        ?.canvasId
        ?.takeIf { it.isNotBlank() }
    val canShare = collabCanvasId != null
    // Keyed on canvas id, so an open share sheet is dropped when it changes.
    var placeShareReference by remember(collabCanvasId) { mutableStateOf<PlaceShareReference?>(null) }
    // The share sheet appears only while sharing is allowed and a reference has been chosen. Two
    // of its callbacks clear the reference, and one hands it back.
    if (collabCanvasId != null) {
        placeShareReference?.let { reference ->
            PlaceShareSheet(
                viewModel.client,
                collabCanvasId,
                reference,
                { placeShareReference = null },
                { reference },
                { placeShareReference = null },
            )
        }
    }
    // A null handler tells each row to leave the share entry out of its menu.
    val openPlaceShare: ((PlaceShareReference) -> Unit)? = if (canShare) {
        { reference -> placeShareReference = reference }
    } else {
        null
    }
    val appLocale = languageLocal.current
    val displaySource = viewModel.localizedDisplayJson()
    // The display JSON is re-read only when its source or the app locale changes. Only the
    // language code of the locale is passed.
    val displayText = remember(displaySource, appLocale) {
        CanvasDisplayText.read(displaySource, appLocale.toLocale().language)
    }
    val canEdit = viewModel.canEditCanvas()
    val context = LocalContext.current
    val feedback = LocalUiFeedback.current
    // These values use rememberSaveable, so an open picker and its half-chosen values survive
    // activity recreation. The picker mode is stored as a TripPickerMode ordinal, and -1 in
    // pickerDayIndex means no day.
    var cityInput by rememberSaveable { mutableStateOf("") }
    var cityInputDay by rememberSaveable { mutableStateOf<Int?>(null) }
    var insertDayTitle by rememberSaveable { mutableStateOf("") }
    val pickerMode = rememberSaveable { mutableIntStateOf(TripPickerMode.NONE.ordinal) }
    val pickerItemId = rememberSaveable { mutableStateOf<String?>(null) }
    val pickerDayIndex = rememberSaveable { mutableIntStateOf(-1) }
    val hour = rememberSaveable { mutableIntStateOf(0) }
    val minute = rememberSaveable { mutableIntStateOf(0) }
    val duration = rememberSaveable { mutableStateOf(60L) }
    // These are remembered only, so open dialogs, memo focus and drag state are lost on
    // recreation.
    var focusedMemoKey by remember { mutableStateOf<String?>(null) }
    var memoLength by remember { mutableIntStateOf(0) }
    var showStartDatePicker by remember { mutableStateOf(false) }
    var moveItemTarget by remember { mutableStateOf<XpTripItem?>(null) }
    var moveTargetDay by rememberSaveable { mutableIntStateOf(-1) }
    var deleteItemTarget by remember { mutableStateOf<XpTripItem?>(null) }
    var deleteDayKey by remember { mutableStateOf<String?>(null) }
    var cityQuery by remember { mutableStateOf<String?>(null) }
    val citySuggestion by remember { mutableStateOf<String?>(null) }
    val citySuggestionReady by remember { mutableStateOf(false) }
    var showCityEditor by remember { mutableStateOf(false) }
    var mapPoint by remember { mutableStateOf<NavPoint?>(null) }
    // dragIndex is the row being dragged, with -1 meaning none. dragOffset is the accumulated
    // vertical pixels. itemHeights maps each row index to its measured height, which turns pixels
    // into row steps.
    var dragIndex by remember { mutableIntStateOf(-1) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    val itemHeights = remember { mutableStateMapOf<Int, Float>() }
    // rememberUpdatedState lets the dispose hook below call a closure that sees the latest canvas
    // and picker state, not the state from the first composition.
    val commitPicker by rememberUpdatedState {
        commitPickerEdit(canvas, viewModel, feedback, pickerMode, pickerItemId, pickerDayIndex, hour, minute, duration)
    }
    // Pending picker values are written back when the screen leaves.
    DisposableEffect(viewModel) {
        onDispose { commitPicker() }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().testTag("trip.items"),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
        ) {
            // The header is the first lazy item, so it scrolls away together with the items.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    displayText.body?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TextButton(onClick = onShowDayPicker) {
                            Text(selectedDay?.let { dayLabel(context, it) } ?: stringResource(R.string.trip_pick_day))
                        }
                        if (canEdit) {
                            TextButton(
                                onClick = {
                                    selectedDay?.let { viewModel.openDayCity(it) }
                                    showCityEditor = true
                                },
                                modifier = Modifier.testTag("trip.city"),
                            ) {
                                Text(selectedDay?.city ?: stringResource(R.string.jalvenor_change_city))
                            }
                            TextButton(onClick = { showStartDatePicker = true }) {
                                Text(canvas?.startDate ?: stringResource(R.string.trip_start_date))
                            }
                            // The day's own actions: insert a day after it, remove it once it is
                            // empty and not the only day.
                            selectedDay?.let { day ->
                                TextButton(onClick = { viewModel.startInsertDay(day) }, modifier = Modifier.testTag("trip.day.insert")) {
                                    Text(stringResource(R.string.canvas_insert_day_title))
                                }
                                // A day can be deleted only when it has no items and is not the
                                // canvas's last day. A null canvas counts as zero days.
                                if (day.items.isEmpty() && (canvas?.days?.size ?: 0) > 1) {
                                    TextButton(onClick = { deleteDayKey = day.dayId }, modifier = Modifier.testTag("trip.day.delete")) {
                                        Text(stringResource(R.string.jalvenor_delete_day))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val day = selectedDay
            if (day != null) {
                val items = day.items
                // Same commit as the dispose hook, built fresh for this composition so rows commit
                // against the current canvas.
                val commitItemPicker: () -> Unit = {
                    commitPickerEdit(canvas, viewModel, feedback, pickerMode, pickerItemId, pickerDayIndex, hour, minute, duration)
                }
                // Opening a picker first commits whatever picker was open, possibly for another
                // item. It then loads the target's start into hour and minute, for example 570
                // minutes as 9 and 30, or 0:00 with no start. The previous duration is kept when
                // the item has none. The mode is set last, which makes the picker appear.
                val openPicker: (TripPickerMode, XpTripItem) -> Unit = { mode, target ->
                    commitItemPicker()
                    val start = target.startMinutes ?: 0L
                    pickerItemId.value = target.routeItemId ?: items.indexOf(target).toString()
                    pickerDayIndex.intValue = day.index
                    hour.intValue = (start / 60).toInt()
                    minute.intValue = (start % 60).toInt()
                    duration.value = target.durationMinutes ?: duration.value
                    pickerMode.intValue = mode.ordinal
                }
                // Items without a routeItemId are keyed by position, the same rule used for the
                // picker id and the memo key.
                itemsIndexed(items, key = { index, item -> item.routeItemId ?: index.toString() }) { index, item ->
                    Column {
                        // Passing null for display name and memo means rows show the item's own
                        // name and never a translated memo.
                        TripItemRow(
                            viewModel,
                            day,
                            index,
                            item,
                            null,
                            null,
                            canEdit,
                            context,
                            collab,
                            pickerMode.intValue,
                            pickerItemId.value,
                            hour.intValue,
                            minute.intValue,
                            duration.value,
                            openPicker,
                            commitItemPicker,
                            { newHour, newMinute ->
                                hour.intValue = newHour
                                minute.intValue = newMinute
                            },
                            { duration.value = it },
                            focusedMemoKey,
                            { focusedMemoKey = it },
                            memoLength,
                            { memoLength = it },
                            { target -> viewModel.showOnMap(target) },
                            { target -> mapPoint = viewModel.navPointFor(target) },
                            openPlaceShare,
                            { target -> viewModel.startReorder(day, target) },
                            { target ->
                                moveTargetDay = -1
                                moveItemTarget = target
                            },
                            dragIndex == index,
                            if (dragIndex == index) dragOffset else 0f,
                            { coordinates -> itemHeights[index] = coordinates.size.height.toFloat() },
                            {
                                dragIndex = index
                                dragOffset = 0f
                            },
                            { amount -> dragOffset += amount },
                            {
                                // On drop, the offset is divided by the dragged row's height,
                                // rounded and clamped to the list. For example, dragging row 1,
                                // which is 200 px high, by 450 px gives 2.25, which rounds to 2,
                                // so the item goes to position 3 if that exists. A missing or zero
                                // height skips the move. The drag state is always reset.
                                val from = dragIndex
                                val step = itemHeights[from]
                                if (from >= 0 && step != null && step > 0f) {
                                    val to = (from + (dragOffset / step).roundToInt()).coerceIn(0, items.lastIndex)
                                    if (to != from) {
                                        viewModel.reorderItemInDay(day, items[from], to)
                                    }
                                }
                                dragIndex = -1
                                dragOffset = 0f
                            },
                        )
                        // The leg to the next item is drawn under each item. TripTransportRow
                        // itself skips the last one.
                        TripTransportRow(day, index, item, canEdit, viewModel)
                    }
                }
                // The add button sits after the last item and opens the add flow for the selected
                // day.
                item {
                    TripAddButton(canEdit) { viewModel.startAddItem(day) }
                }
            }
        }
    }

    // The insert-day dialog is driven by the view model's pending day. Confirming passes the typed
    // title and clears the field.
    if (viewModel.pendingInsertDay.value != null) {
        AlertDialog(
            onDismissRequest = viewModel::cancelInsertDay,
            confirmButton = {
                TextButton(onClick = {
                    viewModel.confirmInsertDay(insertDayTitle)
                    insertDayTitle = ""
                }) {
                    Text(stringResource(R.string.action_insert))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::cancelInsertDay) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = { Text(stringResource(R.string.canvas_insert_day_title)) },
            text = {
                OutlinedTextField(
                    value = insertDayTitle,
                    onValueChange = { insertDayTitle = it },
                    label = { Text(stringResource(R.string.canvas_insert_day_prompt)) },
                    singleLine = true,
                )
            },
        )
    }
    if (showStartDatePicker) {
        val startDate = canvas?.startDate
        // The stored start date is turned into UTC-midnight epoch milliseconds, the form the
        // Material date picker works in. An unparsable or missing date opens the picker with no
        // selection.
        val startMillis = DisplayFormat.parseDay(startDate)?.let {
            it.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
        }
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = startMillis,
            initialDisplayedMonthMillis = startMillis,
        )
        DatePickerDialog(
            onDismissRequest = { showStartDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val millis = datePickerState.selectedDateMillis
                    showStartDatePicker = false
                    if (millis != null) {
                        // The picked milliseconds are read back in UTC, so the calendar day chosen
                        // is the day saved, as an ISO date string.
                        val picked = Instant.ofEpochMilli(millis).atZone(ZoneId.of("UTC")).toLocalDate().toString()
                        // Picking the date that is already stored sends no update.
                        if (picked != startDate) {
                            viewModel.updateStartDate(picked)
                        }
                    }
                }) {
                    Text(stringResource(R.string.action_save))
                }
            },
            dismissButton = {
                TextButton(onClick = { showStartDatePicker = false }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
    val moveTarget = moveItemTarget
    if (moveTarget != null) {
        // Confirming moves the item from the selected day as it is at confirm time, then closes
        // the sheet.
        MoveToDaySheet(
            canvas?.days.orEmpty(),
            selectedDay?.index ?: -1,
            moveTargetDay,
            { moveTargetDay = it },
            { moveItemTarget = null },
            { target ->
                viewModel.moveItemToDay(selectedDay, moveTarget, target)
                moveItemTarget = null
            },
        )
    }
    // The item removal dialog shows the item's name, or empty text when it has none, and deletes
    // from the selected day on confirm.
    if (deleteItemTarget != null) {
        AlertDialog(
            onDismissRequest = { deleteItemTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    deleteItemTarget?.let { viewModel.deleteItem(selectedDay, it) }
                    deleteItemTarget = null
                }) {
                    Text(stringResource(R.string.jalvenor_action_delete))
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteItemTarget = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = { Text(stringResource(R.string.jalvenor_delete_item)) },
            text = {
                Text(stringResource(R.string.jalvenor_delete_item_confirm, deleteItemTarget?.name.orEmpty()))
            },
        )
    }
    val removeKey = deleteDayKey
    // removeKey is captured once, so the confirm handler deletes the day that opened this dialog.
    if (removeKey != null) {
        AlertDialog(
            onDismissRequest = { deleteDayKey = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteDay(canvas, removeKey)
                    deleteDayKey = null
                }) {
                    Text(stringResource(R.string.jalvenor_action_delete))
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteDayKey = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = { Text(stringResource(R.string.jalvenor_delete_day)) },
            text = { Text(stringResource(R.string.jalvenor_delete_day_message)) },
        )
    }
    // City dialog for the selected day, falling back to index 0 and an empty label when no day is
    // selected. The suggestion is passed only once it is marked ready.
    if (showCityEditor) {
        val dayIndex = selectedDay?.index ?: 0
        val dayText = selectedDay?.let { dayLabel(context, it) } ?: ""
        val suggestion = if (citySuggestionReady) citySuggestion else null
        val hasCity = selectedDay?.city != null
        val city = selectedDay?.city
        TripDayCityDialog(
            dayIndex,
            dayText,
            suggestion,
            hasCity,
            { value: String -> viewModel.saveCity(value) },
            { query: String ->
                cityQuery = query
                viewModel.requestCitySuggestion(selectedDay, query)
            },
            { text: String ->
                cityInputDay = selectedDay?.index
                cityInput = text
            },
            { showCityEditor = false },
            city,
        )
    }
    // The navigation dialog stays open until it clears the chosen point.
    mapPoint?.let { point ->
        MapNavigationDialog(viewModel.client, null, point, { mapPoint = null }, false)
    }
    // The add sheet is open while the view model holds a day. Its second callback opens the city
    // editor from within the search.
    viewModel.addItemDay.value?.let { day ->
        PoiSearchSheet(viewModel, day, { viewModel.addItemDay.value = null }, { showCityEditor = true })
    }
    // The menu's reorder entry: the item's new place in its day, shown 1-based.
    viewModel.reorderItem.value?.let { (day, item) ->
        ModalBottomSheet(onDismissRequest = { viewModel.reorderItem.value = null }) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // There is one button per current position, numbered from 1. The 0-based position
                // is passed to reorderItemInDay after the sheet is closed.
                day.items.indices.forEach { position ->
                    TextButton(
                        onClick = {
                            viewModel.reorderItem.value = null
                            viewModel.reorderItemInDay(day, item, position)
                        },
                        modifier = Modifier.fillMaxWidth().testTag("reorder.position.$position"),
                    ) {
                        Text((position + 1).toString())
                    }
                }
            }
        }
    }
}

/**
 * Centred add button. When disabled, the icon turns the muted variant colour instead of the
 * accent.
 */
@Composable
fun TripAddButton(enabled: Boolean, onClick: () -> Unit) {
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .semantics { contentDescription = context.getString(R.string.trip_add_item) }
                .testTag("trip.add"),
            enabled = enabled,
        ) {
            Icon(
                Icons.Filled.AddCircle,
                contentDescription = null,
                tint = if (enabled) TripAccent else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Horizontally scrolling row of city chips, and nothing at all for an empty list. The round shape
 * comes from the clip, and each tap reports that chip's city.
 */
@Composable
fun TripCityChips(cityOptions: List<String>, onSelect: (String) -> Unit) {
    if (cityOptions.isEmpty()) return
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        cityOptions.forEach { city ->
            Text(
                city,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(TripAccent.copy(alpha = 0.1f), RectangleShape)
                    .clickable { onSelect(city) }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = TripAccent,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * One itinerary entry: a numbered badge, then a card with name, subtitle, menu and drag handle,
 * time and duration rows with inline wheels, the memo, draft status, reservation, collab panel and
 * map actions. Picker state comes from the parent. A wheel opens only in the row whose key matches
 * pickerItemId and whose mode matches. Drag gestures and measured height are reported upward.
 */
@Composable
fun TripItemRow(
    viewModel: CanvasDetailViewModel,
    day: XpCanvasDay,
    index: Int,
    item: XpTripItem,
    displayName: String?,
    displayMemo: String?,
    editable: Boolean,
    context: Context,
    collab: CollabViewModel?,
    pickerMode: Int,
    pickerItemId: String?,
    hour: Int,
    minute: Int,
    duration: Long,
    onOpenPicker: (TripPickerMode, XpTripItem) -> Unit,
    commitPicker: () -> Unit,
    onTimeChange: (Int, Int) -> Unit,
    onDurationChange: (Long) -> Unit,
    focusedMemoKey: String?,
    onMemoFocusChange: (String?) -> Unit,
    memoLength: Int,
    onMemoLengthChange: (Int) -> Unit,
    onOpenMap: (XpTripItem) -> Unit,
    onNavigate: (XpTripItem) -> Unit,
    onShare: ((PlaceShareReference) -> Unit)?,
    onReorder: (XpTripItem) -> Unit,
    onMoveToDay: (XpTripItem) -> Unit,
    isDragging: Boolean,
    dragOffset: Float,
    onMeasured: (LayoutCoordinates) -> Unit,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
) {
    // Falls back to the position when there is no routeItemId. This key must match the one the
    // parent stores in pickerItemId and the one commitPickerEdit looks up.
    val itemKey = item.routeItemId ?: index.toString()
    // The drag detector outlives recompositions (it is keyed on the item), so it calls the latest
    // callbacks, which carry the row's current position, day and list.
    val latestDragStart by rememberUpdatedState(onDragStart)
    val latestDrag by rememberUpdatedState(onDrag)
    val latestDragEnd by rememberUpdatedState(onDragEnd)
    // A share reference needs a non-blank route id and a route point. The kind comes from the
    // subtype, trimmed and lower-cased with the root locale, and several literal spellings map to
    // each kind. A null or unknown subtype gives STOP.
    val shareReference = item.routeItemId
        ?.takeUnless { it.isBlank() }
        ?.takeIf { item.routePoint.has }
        ?.let { routeItemId ->
            val kind = when (item.subType?.trim()?.lowercase(Locale.ROOT)) {
                "custom", "user", "\u81ea\u5b9a\u4e49", "user_place" -> "USER_PLACE"
                "scenic", "scenic_spot", "\u666f\u70b9", "attraction" -> "ATTRACTION"
                "overnight", "\u4f4f\u5bbf", "\u9152\u5e97", "hotel", "lodging" -> "OVERNIGHT"
                else -> "STOP"
            }
            PlaceShareReference(kind = kind, routeItemId = routeItemId)
        }
    // The drag offset moves the row in the graphics layer only, so the rows around it are not laid
    // out again during a drag. The measured size feeds the parent's height map.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer { translationY = dragOffset }
            .onGloballyPositioned { onMeasured(it) },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .padding(top = 8.dp)
                .size(32.dp)
                .background(TripAccent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The badge shows the 1-based position within the day.
            Text(
                (index + 1).toString(),
                color = MaterialTheme.colorScheme.onPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
                .padding(12.dp)
                .testTag("trip.item.$index"),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The display name overrides the item's name, and a missing name shows as
                    // empty.
                    Text(
                        displayName ?: item.name ?: "",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The localized subtype name is preferred, and the address is used when the
                    // subtype has no name.
                    val subtitle = SubtypeNames.name(context, item.subType) ?: item.address
                    if (subtitle != null) {
                        Text(
                            subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The menu appears for editors, or for anyone when sharing is possible. &&
                    // binds tighter than ||, so the share condition is checked as a pair.
                    if (editable || shareReference != null && onShare != null) {
                        TripItemMenu(
                            onReorder = if (editable) {
                                { onReorder(item) }
                            } else {
                                null
                            },
                            onMoveToDay = if (editable) {
                                { onMoveToDay(item) }
                            } else {
                                null
                            },
                            onShare = if (shareReference != null && onShare != null) {
                                { onShare(shareReference) }
                            } else {
                                null
                            },
                        )
                    }
                    // Only editors get the drag handle. The detector is keyed on the item key, so
                    // it restarts only when the row shows a different item.
                    if (editable) {
                        Icon(
                            Icons.Filled.Menu,
                            contentDescription = null,
                            modifier = Modifier
                                .size(44.dp)
                                .clearAndSetSemantics {
                                    contentDescription = context.getString(R.string.trip_drag_to_reorder)
                                }
                                .pointerInput(itemKey) {
                                    // Dragging starts after a long press. Cancel is handled like
                                    // end, so the drop logic still runs and the drag state is
                                    // reset. Only the vertical movement is forwarded, and each
                                    // change is consumed so the list does not scroll.
                                    detectDragGesturesAfterLongPress(
                                        onDragStart = { latestDragStart() },
                                        onDragEnd = { latestDragEnd() },
                                        onDragCancel = { latestDragEnd() },
                                        onDrag = { change, dragAmount ->
                                            change.consume()
                                            latestDrag(dragAmount.y)
                                        },
                                    )
                                }
                                .padding(10.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            Row(
                modifier = Modifier
                    .wrapContentWidth()
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .clickable(enabled = editable) {
                        // Tapping the time row while this item's time picker is open commits and
                        // closes it. Otherwise it opens the time picker, committing any other open
                        // picker first.
                        if (pickerMode == TripPickerMode.TIME.ordinal && pickerItemId == itemKey) {
                            commitPicker()
                        } else {
                            onOpenPicker(TripPickerMode.TIME, item)
                        }
                    }
                    .testTag("trip.time.$index"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    timeLabel(context, item),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (editable) {
                    Icon(
                        Icons.Filled.ArrowDropDown,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Inline hour and minute wheels. Changing one wheel keeps the other value, so both
            // always reach onTimeChange together.
            if (pickerMode == TripPickerMode.TIME.ordinal && pickerItemId == itemKey) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    SelectionRow(
                        options = (0..23).toList(),
                        selected = hour,
                        onPreview = { newHour -> onTimeChange(newHour.toInt(), minute) },
                        modifier = Modifier.weight(1f),
                        labelOf = { it.toString().padStart(2, '0') },
                        testTag = "time.wheel.hour",
                    )
                    Text(":", modifier = Modifier.align(Alignment.CenterVertically))
                    SelectionRow(
                        options = (0..59).toList(),
                        selected = minute,
                        onPreview = { newMinute -> onTimeChange(hour, newMinute.toInt()) },
                        modifier = Modifier.weight(1f),
                        labelOf = { it.toString().padStart(2, '0') },
                        testTag = "time.wheel.minute",
                    )
                }
            }
            Row(
                modifier = Modifier
                    .wrapContentWidth()
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .clickable(enabled = editable) {
                        // Same toggle rule as the time row, for the duration picker.
                        if (pickerMode == TripPickerMode.DURATION.ordinal && pickerItemId == itemKey) {
                            commitPicker()
                        } else {
                            onOpenPicker(TripPickerMode.DURATION, item)
                        }
                    }
                    .testTag("trip.duration.$index"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    stringResource(R.string.trip_stay_label),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.width(6.dp))
                // An unset duration shows a placeholder in the accent colour instead of the normal
                // text colour.
                val durationText = item.durationMinutes?.let { context.getString(R.string.trip_duration_minutes, it) }
                    ?: stringResource(R.string.trip_duration_unset)
                Text(
                    durationText,
                    color = if (item.durationMinutes == null) TripAccent else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (editable) {
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        Icons.Filled.ArrowDropDown,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            if (pickerMode == TripPickerMode.DURATION.ordinal && pickerItemId == itemKey) {
                // A copy of the preset list, with the item's own duration added and sorted in when
                // it is off-list. For example, 45 is placed between 30 and 60.
                val options = durationOptions.toMutableList()
                val current = item.durationMinutes
                if (current != null && !options.contains(current)) {
                    options.add(current)
                    options.sort()
                }
                Box(modifier = Modifier.padding(start = 28.dp)) {
                    SelectionRow(
                        options = options,
                        selected = duration,
                        onPreview = { onDurationChange(it.toLong()) },
                        labelOf = { minutes -> context.getString(R.string.trip_duration_minutes, minutes) },
                        testTag = "duration.wheel",
                    )
                }
            }
            // The memo uses the same item key as the pickers and the list, so positional items
            // keep separate drafts.
            TripItemMemo(
                viewModel,
                day,
                item,
                itemKey,
                editable,
                focusedMemoKey,
                onMemoFocusChange,
                memoLength,
                onMemoLengthChange,
                commitPicker,
                displayMemo,
            )
            TripItemDraftStatus(viewModel, item)
            TripItemReservation(item)
            // Collab data is looked up by route id in the collab view model, so items without an
            // id never show a panel.
            val poiCollab = collab?.let { collabViewModel ->
                item.routeItemId?.let { routeItemId ->
                    collabViewModel.getCollab()?.poiCollab?.firstOrNull { it.poiId == routeItemId }
                }
            }
            if (collab != null && poiCollab != null) {
                Box(modifier = Modifier.padding(start = 34.dp)) {
                    // The panel's caption joins the item name, the day label and the time with a
                    // middle dot. The time is included only when a start is set.
                    PoiCollabPanel(
                        collab,
                        poiCollab,
                        listOfNotNull(
                            item.name,
                            dayLabel(context, day),
                            if (item.startMinutes != null) timeLabel(context, item) else null,
                        ).joinToString(" \u00b7 "),
                    )
                }
            }
            Row(
                modifier = Modifier.wrapContentWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(
                    onClick = { onOpenMap(item) },
                    modifier = Modifier.testTag("trip.point.map.$itemKey"),
                ) {
                    Text(stringResource(R.string.trip_view_map))
                }
                // Navigation is offered only when the item has a map point, while the map view
                // button is always shown.
                if (item.mapPoint.has) {
                    AccentButton({ onNavigate(item) }, Modifier.weight(1f).heightIn(min = 44.dp)) {
                        Text(stringResource(R.string.trip_navigate))
                    }
                }
            }
        }
    }
}

/**
 * Shows the leg from this item to the next one. Nothing is drawn for the last item or when the
 * mode is the NONE code. The leg shows a mode icon, a distance and duration summary and, for
 * editors, a menu to change the mode.
 */
@Composable
fun TripTransportRow(
    day: XpCanvasDay,
    index: Int,
    item: XpTripItem,
    editable: Boolean,
    viewModel: CanvasDetailViewModel,
) {
    val context = LocalContext.current
    // index >= size - 1 catches the last item, and also covers an empty day.
    if (index >= day.items.size - 1 || item.nextMode == TransportMode.NONE.code) return
    Row(
        modifier = Modifier
            .padding(start = 42.dp, top = 4.dp, bottom = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Walk and transit have their own icons, and every other code is drawn as a car.
        val icon = when (item.nextMode) {
            TransportMode.WALK.code -> Icons.Filled.DirectionsWalk
            TransportMode.TRANSIT.code -> Icons.Filled.DirectionsBus
            else -> Icons.Filled.DirectionsCar
        }
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        val parts = ArrayList<String>()
        // Missing distance or duration parts are left out. When both are missing, a single unknown
        // label is shown instead.
        item.nextDistanceKm?.let {
            parts.add(context.getString(R.string.trip_distance_km, it.toDouble()))
        }
        item.nextDurationMinutes?.let {
            parts.add(
                context.getString(
                    if (item.nextIsEstimate) R.string.trip_duration_minutes_estimate else R.string.trip_duration_minutes,
                    it.toLong(),
                ),
            )
        }
        val summary = if (parts.isEmpty()) {
            context.getString(R.string.trip_transport_unknown)
        } else {
            parts.joinToString(" \u00b7 ")
        }
        Text(
            summary,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
        // The dropdown's open state is remembered per transport row and exists only while the row
        // is editable.
        if (editable) {
            var expanded by remember { mutableStateOf(false) }
            Box {
                TextButton(
                    onClick = { expanded = true },
                    modifier = Modifier.semantics {
                        contentDescription = context.getString(R.string.trip_transport_change)
                    },
                ) {
                    Text(stringResource(R.string.trip_transport_change))
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // Walk, transit and drive are offered, each under its name. The mode is set by the item's position within the day.
                    listOf(TransportMode.WALK to R.string.trip_transport_walk, TransportMode.TRANSIT to R.string.trip_transport_transit, TransportMode.DRIVE to R.string.trip_transport_drive).forEach { (mode, label) ->
                        DropdownMenuItem(
                            text = { Text(stringResource(label)) },
                            onClick = {
                                expanded = false
                                viewModel.setTransportMode(day, index, mode)
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Closes the open picker and, if a value changed, submits it as an XpEdit. The mode is reset to
 * NONE before the day and item are looked up, so the picker closes even when its item has
 * disappeared. The item is found by the same routeItemId-or-position key the rows use.
 */
fun commitPickerEdit(
    canvas: XpCanvas?,
    viewModel: CanvasDetailViewModel,
    feedback: UiFeedback?,
    pickerMode: MutableIntState,
    pickerItemId: MutableState<String?>,
    pickerDayIndex: MutableIntState,
    hour: MutableIntState,
    minute: MutableIntState,
    duration: MutableState<Long>,
) {
    // With no picker open there is nothing to commit. The early return makes repeated calls
    // harmless.
    if (pickerMode.intValue == TripPickerMode.NONE.ordinal) return
    // This works because the mode is stored as an ordinal of TripPickerMode entries.
    val mode = TripPickerMode.entries[pickerMode.intValue]
    val itemId = pickerItemId.value
    pickerMode.intValue = TripPickerMode.NONE.ordinal
    val day = canvas?.days?.firstOrNull { it.index == pickerDayIndex.intValue } ?: return
    // Uses the same key rule as the rows, so a positional key only matches while the item is still
    // at that position.
    val item = day.items.filterIndexed { index, it -> (it.routeItemId ?: index.toString()) == itemId }.firstOrNull() ?: return
    when (mode) {
        TripPickerMode.TIME -> {
            // Hour and minute become minutes since midnight. For example, 9 and 30 give 570.
            val minutes = hour.intValue * 60L + minute.intValue
            val start = item.startMinutes
            // An edit is built only for an item that already has a start time that differs. An
            // item without a start time gets none from this path.
            val edit = if (start != null && minutes != start) {
                XpEdit(3).apply {
                    dayIndex = day.index
                    targetId = item.routeItemId
                    intValue = minutes
                }
            } else {
                null
            }
            if (edit != null) {
                viewModel.submitEdit(edit, null, CoroutineStart.DEFAULT, null, null)
            }
        }
        TripPickerMode.DURATION -> {
            val minutes = duration.value
            // Duration edits are sent only for TRIP canvases that the user can currently edit.
            if (viewModel.currentCanvas()?.kind == ContentKind.TRIP && viewModel.canEditCanvas()) {
                val existing = item.durationMinutes
                // A missing duration always produces an edit, even when the wheel value equals the
                // preset it showed.
                val edit = if (existing == null || minutes != existing) {
                    XpEdit(2).apply {
                        dayIndex = day.index
                        targetId = item.routeItemId
                        intValue = minutes
                    }
                } else {
                    null
                }
                if (edit == null) return
                viewModel.submitDurationEdit(
                    edit,
                    feedback?.let {
                        // When feedback exists, confirmSaved is started undispatched, so it runs
                        // at once on the calling thread up to its first suspension. The resulting
                        // Job is handed to submitDurationEdit.
                        viewModel.viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) { it.confirmSaved() }
                    },
                )
            }
        }
        else -> Unit
    }
}

/**
 * Submits a city change for a day. The value is trimmed, and blank input or input equal to the
 * current city sends nothing. For example, "  Rome " on a day already set to Rome is ignored. A
 * null day produces index -1.
 */
fun applyCityEdit(day: XpCanvasDay?, viewModel: CanvasDetailViewModel, value: String) {
    val dayIndex = day?.index ?: -1
    val patch = day?.city
    val current = value.trim()
    val delta = current.takeIf { it.isNotEmpty() && it != patch }
        ?.let {
            XpEdit(5).apply {
                this.dayIndex = dayIndex
                stringValue = it
            }
        }
    delta?.let {
        viewModel.submitEdit(it, null, CoroutineStart.DEFAULT, null, null)
    }
}

/**
 * Gathers every city named in the canvas in first-seen order, without repeats. For each day it
 * takes the day's city, then its ordered cities, then the item cities. A null canvas yields an
 * empty list.
 */
fun collectCities(canvas: XpCanvas?): List<String> {
    val cities = linkedSetOf<String>()
    canvas?.days.orEmpty().forEach { day ->
        day.city?.let(cities::add)
        day.orderedCities.forEach(cities::add)
        day.items.mapNotNull { it.city }.forEach(cities::add)
    }
    return cities.toList()
}

/**
 * Formats the 1-based day prefix and appends the formatted date range after a middle dot when the
 * date formats. The device's first configured locale is used.
 */
fun dayLabel(context: Context, day: XpCanvasDay): String {
    val prefix = context.getString(R.string.trip_day_prefix, day.index + 1)
    val range = DisplayFormat.dateRange(day.date, null, context.resources.configuration.locales[0])
    return if (range == null) prefix else "$prefix · $range"
}

/**
 * A non-blank channel name always wins. Otherwise the channel type is matched case-insensitively
 * to known localized labels. An unknown type is shown as it is only when it does not look like an
 * identifier, so "booking_app" yields null while "booking app" is shown.
 */
fun reservationChannelLabel(
    channelType: String?,
    channelName: String?,
    getString: (Int) -> String,
): String? = channelName?.trim()?.takeIf { it.isNotEmpty() }
    ?: channelType
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.let { type ->
            val known = when (type.lowercase()) {
                "wechat" -> R.string.trip_reservation_channel_wechat
                "wechat_mini_program", "mini_program", "miniprogram" -> R.string.trip_reservation_channel_wechat_mini_program
                "phone" -> R.string.trip_reservation_channel_phone
                "official_account" -> R.string.trip_reservation_channel_official_account
                "website", "h5" -> R.string.trip_reservation_channel_website
                else -> null
            }
            // The identifier test starts with an ASCII letter followed by letters, digits or _ . :
            // -, so such values are hidden rather than shown raw.
            known?.let(getString) ?: type.takeUnless { it.matches(Regex("[A-Za-z][A-Za-z0-9_.:-]*")) }
        }

/**
 * Joins booking state, channel and deadline with a middle dot, dropping missing or empty parts,
 * and returns null when none remain. Booked takes precedence over required, so a booked
 * reservation never shows the required label.
 */
fun reservationSummary(
    item: XpTripItem,
    getString: (Int) -> String,
    deadlineValue: (String) -> String,
): String? {
    val parts = listOfNotNull(
        when {
            item.reservationBooked -> getString(R.string.trip_reservation_booked)
            item.reservationRequired -> getString(R.string.trip_reservation_required)
            else -> null
        },
        reservationChannelLabel(item.reservationMethod, item.reservationChannelName, getString),
        item.reservationDeadline?.let(deadlineValue),
    )
        .filter { it.isNotEmpty() }
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}

/**
 * Shows the empty-time text when there is no start. Otherwise the end is the stored end, or the
 * start plus the duration. For example, 540 with 90 ends at 630, and a missing duration makes the
 * end equal the start.
 */
fun timeLabel(context: Context, item: XpTripItem): String {
    val start = item.startMinutes ?: return context.getString(R.string.trip_time_empty)
    val end = item.endMinutes ?: ((item.durationMinutes ?: 0L) + start)
    return DisplayFormat.timeRange(start, end)
}
