/*
 * Renders part of the party selector for a RosterEditor. Variant 0 draws two segmented buttons
 * that switch between modes 1 and 2. Any other variant draws the action button's content: a small
 * spinner while loading, or a text label otherwise. Both read the editor's mode, saving, loading
 * and roster state on each composition.
 */
package app.expense.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Draws the party type segmented buttons (variant 0) or the label of the party action button.
 */
class PartyChoiceContent(
    @JvmField val detailState: RosterEditor,
    @JvmField val variant: Int,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(o: Any?) {
        val modifier = Modifier
        val party = detailState
        when (variant) {
            0 -> {
                // Variant 0 needs the caller to pass the segmented row scope, and any other
                // argument fails this cast. Other variants ignore the argument.
                val rowScope = o as SingleChoiceSegmentedButtonRowScope
                with(rowScope) {
                    listOf(stringResource(2131624212), stringResource(2131624211))
                        .forEachIndexed { index, label ->
                            // Kind 1 selects the first button.
                            val selected = (party.getMode() == 1) == (index == 0)
                            // Mode 1 marks the first button, and any other mode, such as 3, marks
                            // the second, so exactly one is selected. Both buttons are disabled
                            // while saving or loading.
                            val enabled = !party.isSaving() && !party.isLoading()
                            val shape = SegmentedButtonDefaults.itemShape(index, 2)
                            val tagged = modifier.testTag(if (index == 0) "party.single" else "party.multiple")
                            // A click sets mode 1 from the first button and mode 2 from the
                            // second.
                            SegmentedButton(selected, { party.selectMode(if (index == 0) 1 else 2) }, shape, tagged, enabled) {
                                Text(label)
                            }
                        }
                }
            }
            else -> {
                if (party.isLoading()) {
                    CircularProgressIndicator(modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    // The label depends on whether a roster is loaded.
                    val labelRes = if (party.roster != null) 2131624226 else 2131624227
                    Text(stringResource(labelRes))
                }
            }
        }
    }
}
