/*
 * Builds the bottom sheet for searching places and adding a picked one to a day. PoiSearchSheet
 * creates the per-day state holders and hands them, together with a coroutine scope and the view
 * model's search, to PoiSearchSheetContent, which draws the header, the query field and one of
 * four result areas. Submitting goes through submitPoiSearch, which bumps a request counter,
 * resets the flags, marks the search pending and launches the search coroutine with the shared
 * states. Tapping a result goes through selectPoi, which hands the pick to the handler, clears the
 * search and closes the sheet.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpPoiSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * POI search sheet: header with close button, search field with submit button,
 * then the empty state, a progress indicator or the result list.
 */
private class PoiSearchSheetContent(
    private val title: String?,
    private val cityName: String,
    private val onClose: () -> Unit,
    private val poiHandler: PoiSelectionHandler,
    private val query: String?,
    private val queryState: MutableState<String>,
    private val searchController: CoroutineScope,
    private val focusState: MutableIntState,
    private val selectionState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
    private val resultsState: MutableState<XpPoiSearch?>,
    private val showHint: MutableState<Boolean>,
    private val onSubmit: PoiSearchCoroutine2,
    private val onRetry: () -> Unit,
) {
    /**
     * Renders the searchable POI picker content inside the bottom sheet.
     */
    @Composable
    fun ColumnScope.Content() {
        // Everything in the sheet sits in one column with 16dp side padding; the sheet's
        // ColumnScope is only the receiver of Content and is not otherwise used.
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Header: a fixed label, then the day's city (empty when there is none), which
                // takes the remaining width so the close button stays at the end of the row.
                Text(
                    text = getStringRes(R.string.jalvenor_card_link_current),
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = query ?: "",
                    modifier = Modifier.weight(1f).testTag("poi.search.city"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Close only calls onClose; the query and results are not cleared here.
                TextButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
            // PoiSearchSheet always passes a null title, so there the format's two arguments are
            // filled with the default search title and the city name.
            val shownTitle = title ?: getStringRes(R.string.poi_search_title)
            Text(
                text = getStringFormatted(R.string.poi_search_subtitle, arrayOf(shownTitle, cityName)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Typing only updates queryState, and no search runs until the keyboard's search
                // action or the button below. The keyboard action is not gated on pendingState, so
                // it can start a new request while one is running, whereas the button is disabled
                // then.
                OutlinedTextField(
                    value = queryState.value,
                    onValueChange = { queryState.value = it },
                    modifier = Modifier.weight(1f).testTag("poi.search.field"),
                    placeholder = { Text(query ?: "") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            submitPoiSearch(
                                searchController, queryState, focusState, selectionState,
                                pendingState, resultsState, showHint, onSubmit,
                            )
                        },
                    ),
                    singleLine = true,
                )
                // Submit only with a non-blank query and no search running
                CompactButton(
                    onClick = {
                        submitPoiSearch(
                            searchController, queryState, focusState, selectionState,
                            pendingState, resultsState, showHint, onSubmit,
                        )
                    },
                    modifier = Modifier.width(48.dp).heightIn(min = 48.dp).testTag("poi.search.submit"),
                    enabled = queryState.value.isNotBlank() && !pendingState.value,
                    contentPadding = PaddingValues(8.dp),
                ) {
                    Icon(Icons.Filled.Search, contentDescription = null)
                }
            }
            // Because submitPoiSearch clears showHint and the error flag before setting pending, a
            // fresh submit always lands in the spinner branch.
            Spacer(Modifier.height(8.dp))
            // The branches are checked in priority order: hint, then progress, then a failed search,
            // then results. If showHint is set while a search is still pending, the empty state wins
            // and no spinner is shown.
            if (showHint.value) {
                // This empty state stays up while showHint is set, even if resultsState still
                // holds an earlier search.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = getStringRes(R.string.poi_search_empty),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Retry calls onClose before onRetry, so the sheet is asked to close before
                    // the follow-up action runs; the query and results are left as they are.
                    Button(
                        onClick = {
                            onClose()
                            onRetry()
                        },
                    ) {
                        Icon(Icons.Filled.Refresh, contentDescription = null)
                    }
                }
            } else if (pendingState.value) {
                // pendingState becomes true in submitPoiSearch and is handed to the launched
                // search coroutine together with the other states.
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            } else if (selectionState.value) {
                // selectionState is the search's error flag (set for any failure but a missing city).
                Text(
                    text = getStringRes(R.string.canvas_generic_error),
                    modifier = Modifier.padding(top = 40.dp).testTag("poi.search.error"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // This default branch also covers the state before any search: resultsState is
                // null then, and PoiResultList shows an empty list in a fixed 320dp area. A tap
                // passes the row index to selectPoi, which resolves it against the same
                // resultsState.
                PoiResultList(
                    resultsState.value,
                    modifier = Modifier.height(320.dp),
                    onPoiClick = { poi ->
                        selectPoi(poi, selectionState, onClose, poiHandler, queryState, resultsState)
                    },
                )
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** Takes the place a search found: result [index] of [search]. */
fun interface PoiSelectionHandler {
    /**
     * index is a position in search.items as listed by PoiResultList, counted from 0.
     */
    fun onPoiSelected(search: XpPoiSearch, index: Int)
}

/**
 * The place search the add-place button opens for [day]: a found place picked from the list is
 * added to that day; when the core asks for the day's city first, retry closes the sheet and
 * [onRetry] opens the city editor.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PoiSearchSheet(viewModel: CanvasDetailViewModel, day: XpCanvasDay?, onClose: () -> Unit, onRetry: () -> Unit) {
    // Every state holder is keyed on day, so opening the search for a different day starts with an
    // empty query, no results, a zero counter and all flags false. The coroutine scope is not
    // keyed on day.
    val queryState = remember(day) { mutableStateOf("") }
    // Counter of submitted requests. PoiSearchSheetContent receives it as focusState, and
    // submitPoiSearch receives it as latestRequest.
    val latestRequest = remember(day) { mutableIntStateOf(0) }
    val errorState = remember(day) { mutableStateOf(false) }
    val pendingState = remember(day) { mutableStateOf(false) }
    val resultsState = remember(day) { mutableStateOf<XpPoiSearch?>(null) }
    val cityMissing = remember(day) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Built anew on each recomposition; it keeps no state of its own, since all state lives in the
    // remembered holders. Arguments follow the constructor order: a null title, the city as both
    // cityName and query (an empty string and null when day is null), and a handler that adds the
    // picked result to day through the view model.
    val content = PoiSearchSheetContent(
        null, day?.city ?: "", onClose, { search, index -> viewModel.addSearchResult(day, search, index) },
        day?.city, queryState, scope, latestRequest, errorState, pendingState, resultsState, cityMissing,
        PoiSearchCoroutine2(viewModel, day), onRetry,
    )
    // Dismissing the sheet goes to the same onClose as the close button.
    ModalBottomSheet(onDismissRequest = onClose, modifier = Modifier.testTag("poi.search")) {
        // with(content) brings the class into scope so its ColumnScope extension can be called
        // inside the sheet's column.
        with(content) { Content() }
    }
}

// A new request supersedes any running one: only the latest writes the results.
private fun submitPoiSearch(
    scope: CoroutineScope,
    queryState: MutableState<String>,
    latestRequest: MutableIntState,
    errorState: MutableState<Boolean>,
    pendingState: MutableState<Boolean>,
    resultsState: MutableState<XpPoiSearch?>,
    cityMissing: MutableState<Boolean>,
    search: PoiSearchCoroutine2,
) {
    // The query is trimmed before use, and a blank one is ignored. For example, "  cafe " is
    // searched as "cafe", while "   " does nothing.
    val query = queryState.value.trim()
    if (query.isEmpty()) return
    // Each submit takes the next id and stores it as the latest. With the counter at 2, this
    // request gets 3 and the counter becomes 3, while a search started earlier still carries 2.
    val requestId = latestRequest.intValue + 1
    latestRequest.intValue = requestId
    // Results from an earlier search are not touched here and stay in resultsState.
    errorState.value = false
    cityMissing.value = false
    pendingState.value = true
    // The search runs in the sheet's composition scope, so it is cancelled when the sheet leaves
    // composition. The coroutine receives the request id, the shared counter and every state it
    // may update.
    scope.launch(block = PoiSearchCoroutine(search, query, requestId, latestRequest, resultsState, cityMissing, errorState, pendingState))
}

// Hands the picked result on, then clears the search and closes the sheet.
private fun selectPoi(
    index: Int,
    errorState: MutableState<Boolean>,
    onClose: () -> Unit,
    handler: PoiSelectionHandler,
    queryState: MutableState<String>,
    resultsState: MutableState<XpPoiSearch?>,
) {
    // Without results there is nothing to index, so the tap is ignored and the sheet stays open.
    val search = resultsState.value ?: return
    errorState.value = false
    // The handler is called before the results are cleared, because it receives the same search
    // object that the index refers to.
    handler.onPoiSelected(search, index)
    // The query and results are cleared after the handler, so the finished pick is not left in the
    // sheet's state.
    queryState.value = ""
    resultsState.value = null
    onClose()
}

/**
 * Lists one text button per item of the search, and a null search yields no rows. Each row is
 * tagged with its index and reports only that index to onPoiClick.
 */
@Composable
private fun PoiResultList(results: XpPoiSearch?, modifier: Modifier, onPoiClick: (Int) -> Unit) {
    val items = results?.items.orEmpty()
    LazyColumn(modifier.testTag("poi.results")) {
        items(items.size) { index ->
            TextButton({ onPoiClick(index) }, Modifier.fillMaxWidth().testTag("poi.result.$index")) {
                PoiItemRow(0, items[index])(this)
            }
        }
    }
}

/**
 * Material Button with a 10dp rounded shape and the caller's content padding.
 */
@Composable
private fun CompactButton(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    contentPadding: PaddingValues,
    content: @Composable RowScope.() -> Unit,
) = Button(onClick, modifier, enabled, RoundedCornerShape(10.dp), contentPadding = contentPadding, content = content)

@Composable
private fun getStringRes(id: Int): String = stringResource(id)

/**
 * Formats through the current Context's getString, spreading args into the resource's format
 * arguments.
 */
@Composable
private fun getStringFormatted(id: Int, args: Array<Any?>): String = LocalContext.current.getString(id, *args)
