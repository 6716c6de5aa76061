/*
 * Builds a propose action from the chosen search result and the draft note, then submits it
 * through the view model. onProposed runs only when launchAction returns true.
 */
package app.collab

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCollabAction

internal suspend fun proposeCollabAction(
    viewModel: CollabViewModel,
    selection: PoiSearchSelection,
    draft: MutableState<String>,
    onProposed: () -> Unit,
) {
    // A null label is sent as an empty search id.
    val action = XpCollabAction.propose(
        searchId = selection.label ?: "",
        searchIndex = selection.position,
        note = draft.value,
    )
    if (viewModel.launchAction(action)) {
        onProposed()
    }
}
