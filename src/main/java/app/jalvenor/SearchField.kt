/*
 * Provides two Compose pieces: a text field that keeps its own edit state, and a snapping vertical
 * wheel over numeric options. Focus loss and IME Done on the field both go through commitQuery.
 * commitQuery uses the editing and committed flags so each editing session submits its text at
 * most once. SelectionRow reports the option under its highlight band as a preview while
 * scrolling, and the caller decides whether to make it the selected value.
 */
package app.jalvenor

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import app.ui.kit.TripAccent

/**
 * Height of one wheel row: the wheel is five rows tall and its highlight band is one row, two rows
 * down.
 */
val DefaultSpacing: Dp = 32.dp

@Composable
fun SearchField(
    initial: String,
    modifier: Modifier,
    singleLine: Boolean,
    maxLength: Int,
    autoFocus: Boolean,
    onFocusChange: () -> Unit = {},
    onQueryChange: (String) -> Unit = {},
    onImeAction: (String) -> Unit,
    onDone: () -> Unit = {},
) {
    val value = remember { mutableStateOf(TextFieldValue(text = initial, selection = TextRange(initial.length))) }
    // editing is true while a session is open, and committed records that the session's text was
    // handled; both are reset when a session starts.
    val editing = remember { mutableStateOf(false) }
    val committed = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    // Follow [initial] while the user is not editing
    LaunchedEffect(initial) {
        // Skipping while editing keeps an upstream change from overwriting typed text; such a
        // value is not reapplied later unless initial changes again.
        if (!editing.value) {
            value.value = TextFieldValue(text = initial, selection = TextRange(initial.length))
        }
    }

    val fieldModifier = modifier
        .fillMaxWidth()
        .focusRequester(focusRequester)
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                editing.value = true
                committed.value = false
                onFocusChange()
            } else {
                // Losing focus ends the session; commitQuery returns at once if none is open, for
                // example when Done already closed it.
                commitQuery(onImeAction, onDone, editing, committed, value)
            }
        }

    BasicTextField(
        value = value.value,
        onValueChange = { newValue ->
            if (newValue.text.length <= maxLength) {
                value.value = newValue
                // Typing after Done, while focus is kept, opens a new session here because no
                // focus event fires.
                if (!editing.value) {
                    editing.value = true
                    committed.value = false
                    onFocusChange()
                }
                onQueryChange(newValue.text)
            }
        },
        modifier = fieldModifier,
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { commitQuery(onImeAction, onDone, editing, committed, value) }),
        singleLine = singleLine,
        cursorBrush = SolidColor(TripAccent),
        decorationBox = { innerTextField -> innerTextField() },
    )

    // The Unit key makes the focus request happen once, not on every recomposition.
    if (autoFocus) {
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}

@Composable
fun SelectionRow(
    options: List<Number>,
    selected: Number,
    onPreview: (Number) -> Unit,
    modifier: Modifier = Modifier,
    labelOf: (Number) -> String,
    testTag: String?,
) {
    if (options.isEmpty()) return

    // Starts scrolled to the selected option; a value missing from options gives -1, which is
    // coerced to the first row.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = options.indexOf(selected).coerceAtLeast(0))
    // These holders let the long-lived collector below see the latest selected and onPreview
    // without restarting it.
    val currentSelected by rememberUpdatedState(selected)
    val currentOnPreview by rememberUpdatedState(onPreview)
    val spacingPx = with(LocalDensity.current) { DefaultSpacing.toPx() }

    // Report the option scrolled into place as a preview
    LaunchedEffect(listState) {
        // Two rows of top padding put the first visible item in the highlight band, so scrolling
        // three rows reports index 3; the already selected option is not reported again.
        snapshotFlow { listState.firstVisibleItemIndex }.collect { index ->
            val option = options.getOrNull(index)
            if (option != null && option != currentSelected) {
                currentOnPreview(option)
            }
        }
    }

    val highlight = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(5 * DefaultSpacing)
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
            .drawBehind {
                // With 32dp rows the band spans 64dp to 96dp from the top, which is the slot the
                // padding gives the first visible row.
                drawRoundRect(
                    color = highlight,
                    topLeft = Offset(0f, 2 * spacingPx),
                    size = Size(size.width, spacingPx),
                    cornerRadius = CornerRadius(spacingPx, spacingPx),
                )
            },
    ) {
        // A vertical wheel: two rows of padding above and below put the first visible row in the
        // highlighted middle band, and let the last option reach it too.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(vertical = DefaultSpacing * 2),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = rememberSnapFlingBehavior(lazyListState = listState),
        ) {
            // Bold follows selected rather than the previewed row, so it moves only when the
            // caller passes a new selection.
            items(options) { option ->
                Text(
                    text = labelOf(option),
                    modifier = Modifier.height(DefaultSpacing),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (option == selected) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/**
 * Closes an open editing session and submits its text at most once; onDone runs on every call that
 * finds a session open, even when submission is skipped.
 */
fun commitQuery(
    onImeAction: (String) -> Unit,
    onDone: () -> Unit,
    editing: MutableState<Boolean>,
    committed: MutableState<Boolean>,
    value: MutableState<TextFieldValue>,
) {
    if (!editing.value) return
    editing.value = false
    if (!committed.value) {
        // committed is set before the composition check, so text that was still being composed is
        // not submitted later in the same session either.
        committed.value = true
        // Only submit when no IME composition is pending
        if (value.value.composition == null) {
            onImeAction(value.value.text)
        }
    }
    onDone()
}
