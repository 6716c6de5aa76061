/*
 * Small collaboration helpers that tie click handlers and Compose state to coroutines. Actions,
 * join-request replies and place searches are all launched on a scope the caller or composition
 * owns, so they end when that scope is cancelled. The place search keeps its query, busy flag,
 * error and result in MutableState objects owned by the caller. submitTrimmedText sets the flag
 * and clears the error before launching, then hands the same states on to poiSearchLoader. The
 * error helpers are composable only because the fallback text is read through stringResource.
 */
package app.ledger.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.collab.ApproveRequestLambda
import app.collab.CollabUiError
import app.collab.CollabViewModel
import app.collab.poiSearchLoader
import app.collab.rejectJoinRequestJob
import app.collab.runCollabAction
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpJoinRequest
import com.ixtanor.core.shared.XpPoiSearch
import dalvorix.PageTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs a collaboration action from a click, on the screen's scope; the tracker times the attempt under [errorContentDescription]. */
fun launchCollabAction(
    viewModel: CollabViewModel,
    navigator: CoroutineScope,
    analytics: PageTracker?,
    errorContentDescription: String,
    action: XpCollabAction,
) {
    // launch returns at once, so the click handler never waits; the action runs on the given scope
    // and is cancelled along with it.
    navigator.launch { runCollabAction(viewModel, action, errorContentDescription, analytics) }
}

/** A round initial (the name's first letter) beside nothing else: the avatar of a person. */
@Composable
fun renderAvatarWithName(avatar: String?, name: String?, tag: String, size: Number) {
    // Any Number is accepted and goes through toFloat, so 40 gives 40.dp and 36.5 gives 36.5.dp.
    Box(
        Modifier.size(size.toFloat().dp).background(MaterialTheme.colorScheme.primaryContainer, CircleShape).testTag(tag),
        contentAlignment = Alignment.Center,
    ) {
        // A null or empty name leaves the circle without text.
        Text(name?.take(1).orEmpty(), color = MaterialTheme.colorScheme.onPrimaryContainer)
    }
}

/** Approve (as a participant) and reject for one join request. */
@Composable
fun CollabJoinRequestButtons(viewModel: CollabViewModel, request: XpJoinRequest) {
    // This scope belongs to the composition, so a reject or approve still running when the buttons
    // leave is cancelled.
    val scope = rememberCoroutineScope()
    // Starts as null and survives recomposition; it is passed only to ApproveRequestLambda.
    val loading = remember { mutableStateOf<Boolean?>(null) }
    // Both buttons are disabled whenever viewModel.isActionInProgress() is true, a check that is
    // read again each time the row recomposes.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Reject launches rejectJoinRequestJob for this request; the tag's userId suffix keeps
        // buttons for different requests apart in tests.
        TextButton(
            onClick = { scope.launch { rejectJoinRequestJob(viewModel, request) } },
            modifier = Modifier.testTag("collab.request.reject." + request.userId),
            enabled = !viewModel.isActionInProgress(),
        ) { Text(stringResource(R.string.collabAction_reject)) }
        // Approve uses a prebuilt click lambda holding the scope, the loading state, the view
        // model and the request.
        TextButton(
            onClick = ApproveRequestLambda(null, scope, loading, viewModel, request, 0),
            modifier = Modifier.testTag("collab.request.approve." + request.userId),
            enabled = !viewModel.isActionInProgress(),
        ) { Text(stringResource(R.string.collab_request_approve)) }
    }
}

/** The error's own message from the core, else its fallback text. */
@Composable
fun resolveErrorMessage(error: CollabUiError): String = error.message ?: stringResource(error.fallback)

/**
 * Gives the same text as resolveErrorMessage: the core's message when it has one, else the
 * fallback resource.
 */
@Composable
fun renderCollabError(error: CollabUiError): String = resolveErrorMessage(error)

/** Starts a place search for the trimmed query unless it is blank or a search runs. */
fun submitTrimmedText(
    viewModel: CollabViewModel,
    scope: CoroutineScope,
    query: MutableState<String>,
    searching: MutableState<Boolean>,
    error: MutableState<CollabUiError?>,
    result: MutableState<XpPoiSearch?>,
    search: suspend (String) -> XpPoiSearch?,
) {
    // Surrounding spaces are dropped, so "  cafe " searches for "cafe".
    val text = query.value.trim()
    // A whitespace-only query becomes empty and starts nothing, and no second search starts while
    // searching is true.
    if (text.isEmpty() || searching.value) return
    // The flag is set before launching, so a second submit arriving before the coroutine runs is
    // stopped by the check above.
    searching.value = true
    // An error left from the last search is cleared so it is not shown beside the new one.
    error.value = null
    // The search runs on the caller's scope, and poiSearchLoader gets the result, error and
    // searching states to update.
    scope.launch { poiSearchLoader(search, text, result, error, searching) }
}
