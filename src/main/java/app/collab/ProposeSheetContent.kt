/*
 * Renders the body of the proposal sheet in one of two modes, chosen by whether contextState holds
 * a selection. In search mode, the query field and the search button hand all the search states to
 * submitTrimmedText, and each returned item becomes a button that stores a PoiSearchSelection. In
 * confirm mode, the chosen place, a reason field and a submit button are shown. Submitting runs
 * proposeCollabAction in the given scope and passes onCancel as its success callback, so the sheet
 * closes only after launchAction reports success.
 */
package app.collab

import app.ui3.Button
import app.ledger.ui2.renderCollabError
import app.ledger.ui2.submitTrimmedText
import com.ixtanor.core.shared.XpPoiSearch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Selection-first proposal flow: search for a place, pick one of the results,
 * then submit it together with a reason.
 */
@Composable
internal fun ProposeSheetContent(
    contextText: String,
    onCancel: () -> Unit,
    viewModel: CollabViewModel,
    contextState: MutableState<PoiSearchSelection?>,
    queryState: MutableState<String>,
    searchingState: MutableState<Boolean>,
    scope: CoroutineScope,
    errorState: MutableState<CollabUiError?>,
    searchResultState: MutableState<XpPoiSearch?>,
    search: suspend (String) -> XpPoiSearch?,
    reasonState: MutableState<String>,
) {
    // The selection is read once per composition into a local, so the else branch can use it as
    // non-null without reading the mutable state again.
    val selected = contextState.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The title resource differs between search mode and confirm mode.
        Text(
            text = stringResource(if (selected == null) 2131624069 else 2131624076),
            style = MaterialTheme.typography.titleMedium,
        )
        // Blank context text is skipped entirely rather than shown as an empty line.
        if (contextText.isNotBlank()) {
            Text(
                text = contextText,
                modifier = Modifier.testTag("collab.propose.context"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Search mode is shown until a result is picked, and again after Change clears the
        // selection.
        if (selected == null) {
            // The field is disabled while searchingState is true. The keyboard Search action
            // passes the same arguments as the button below, but unlike the button it is not gated
            // on a non-blank query here.
            OutlinedTextField(
                value = queryState.value,
                onValueChange = { queryState.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("collab.propose.query"),
                enabled = !searchingState.value,
                label = { Text(text = UiText.CollabProposeQuery) },
                trailingIcon = {
                    if (searchingState.value) {
                        // The spinner is drawn only while searchingState is true; otherwise the
                        // trailing slot stays empty.
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        submitTrimmedText(
                            viewModel,
                            scope,
                            queryState,
                            searchingState,
                            errorState,
                            searchResultState,
                            search,
                        )
                    },
                ),
                singleLine = true,
            )
            // The button is enabled only when the query has non-whitespace text and searchingState
            // is false.
            TextButton(
                onClick = {
                    submitTrimmedText(
                        viewModel,
                        scope,
                        queryState,
                        searchingState,
                        errorState,
                        searchResultState,
                        search,
                    )
                },
                modifier = Modifier.testTag("collab.propose.search"),
                enabled = queryState.value.isNotBlank() && !searchingState.value,
            ) {
                Text(text = UiText.CollabProposeSearch)
            }
            // These errors come from the errorState passed in, which is separate from the view
            // model's error shown in confirm mode.
            errorState.value?.let { err ->
                Text(
                    text = renderCollabError(err),
                    modifier = Modifier.testTag("collab.propose.search.error"),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // A null result shows nothing, since no search has produced one yet. Only a non-null
            // result with an empty item list shows the no-results message.
            if (searchResultState.value?.items?.isEmpty() == true) {
                Text(
                    text = stringResource(2131624044),
                    modifier = Modifier.testTag("collab.propose.search.empty"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Each item becomes a full-width button tagged with its index. Tapping it stores the
            // result list's searchId, that index and the item, which switches the sheet to confirm
            // mode on the next composition. For example, tapping the third item stores index 2.
            searchResultState.value?.let { results ->
                results.items.forEachIndexed { index, item ->
                    TextButton(
                        onClick = {
                            contextState.value = PoiSearchSelection(results.searchId, index, item)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("collab.propose.result.$index"),
                    ) {
                        // An item with a null name shows as a button with an empty label.
                        Text(text = item.name.orEmpty())
                    }
                }
            }
            // Cancel stays enabled in search mode even while a search is running.
            TextButton(
                onClick = onCancel,
                modifier = Modifier.testTag("collab.propose.cancel"),
            ) {
                Text(text = UiText.CollabProposeCancel)
            }
        } else {
            // In confirm mode, the name is shown in medium weight above the city, and each falls
            // back to empty text when null.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = selected.item.name.orEmpty(),
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        text = selected.item.city.orEmpty(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Clearing the selection returns to search mode. queryState and searchResultState
                // are not touched here, so the previous query and results appear again. The button
                // is disabled while an action is in progress, so the selection cannot change under
                // a pending submit.
                TextButton(
                    onClick = { contextState.value = null },
                    modifier = Modifier.testTag("collab.propose.change"),
                    enabled = !viewModel.isActionInProgress(),
                ) {
                    Text(text = UiText.CollabProposeChange)
                }
            }
            // The counter under the field shows the raw length of the reason, whitespace included,
            // and nothing here limits it. The field is locked while the view model reports an
            // action in progress.
            OutlinedTextField(
                value = reasonState.value,
                onValueChange = { reasonState.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("collab.propose.reason"),
                enabled = !viewModel.isActionInProgress(),
                label = { Text(text = UiText.CollabProposeReason) },
                supportingText = { Text(text = reasonState.value.length.toString()) },
                minLines = 2,
            )
            // This error is read from the view model rather than from errorState, so a failed
            // propose shows here while search errors stay in search mode.
            viewModel.getErrorState()?.let { err ->
                Text(
                    text = renderCollabError(err),
                    modifier = Modifier.testTag("collab.propose.error"),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cancel and submit split the row equally through weight, and both are disabled
                // during an action.
                TextButton(
                    onClick = onCancel,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("collab.propose.cancel"),
                    enabled = !viewModel.isActionInProgress(),
                ) {
                    Text(text = UiText.CollabProposeCancel)
                }
                // The launch runs in the caller's scope. Because onCancel doubles as the success
                // callback, the sheet closes only when launchAction returns true and stays open
                // otherwise.
                Button(
                    onClick = {
                        scope.launch {
                            proposeCollabAction(viewModel, selected, reasonState, onCancel)
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("collab.propose.submit"),
                    enabled = !viewModel.isActionInProgress(),
                ) {
                    Text(text = UiText.CollabProposeSubmit)
                }
            }
        }
    }
}
