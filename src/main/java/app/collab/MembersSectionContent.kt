/*
 * Provides small composables for the members section toolbar: icon buttons wired to
 * StateToggleAction, a button that clears the query, and a class that sets two states at once.
 */
package app.collab

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import collab.isBusy
import components.StateToggleAction

@Composable
fun ManageMembersButton(
    manageMode: MutableState<Boolean>,
    other: MutableState<Boolean>,
) {
    // The action is remembered without keys, so it is created once and keeps the first manageMode
    // and other it received, even if the caller later passes different state objects.
    IconButton(
        onClick = remember { StateToggleAction(manageMode, other, 9) },
        modifier = Modifier.testTag("collab.members.manage"),
    ) {
        ManageMembersIcon(manageMode)
    }
}

@Composable
fun ClearQueryButton(
    query: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Only offered while the query has text
    if (query.value.length > 0) {
        IconButton(
            onClick = { query.value = "" },
            enabled = !isBusy(busy),
        ) {
            ClearQueryIcon()
        }
    }
}

@Composable
fun MembersSectionContent(
    first: MutableState<Boolean>,
    second: MutableState<Boolean>,
) {
    // The action is keyed on first only: a new first rebuilds it, but a new second on its own
    // keeps the old action.
    IconButton(
        onClick = remember(first) { StateToggleAction(second, first, 10) },
    ) {
        MembersSectionIcon()
    }
}

class StatePairUpdate(
    private val first: MutableState<Boolean>,
    private val second: MutableState<Boolean>,
) : (Boolean, Boolean) -> Unit {
    override fun invoke(firstValue: Boolean, secondValue: Boolean) {
        first.value = firstValue
        second.value = secondValue
    }
}
