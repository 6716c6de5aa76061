/*
 * A three-argument callback whose index selects one of eight bodies that share a single state
 * holder. Most bodies draw a Text label that switches between two strings on the state's value.
 * Index 4 draws a two-option segmented row, index 5 forwards its arguments to a function kept in
 * the state, and any other index draws a mic icon with a recorder-phase label. The drawing bodies
 * take the Composer from the second argument for string lookup, so callers must pass it there.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixtanor.core.shared.XpParkingState

// index picks the button content drawn, or for 5 the callback forwarded.
class ButtonLabelLambda(
    private val state: MutableState<Any?>,
    private val index: Int,
) : Function3<Any?, Any?, Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // The state holds different things per case: an XpParkingState? for 0, a value checked by
        // ParkingStateHelpers for 1 and 3, a Boolean for 2, 4 and 6, a function for 5, and a
        // RecorderPhase otherwise.
        when (index) {
            0 -> {
                val composer = p2 as Composer
                // A null parking shows the mark-conflict label, the same as a parking whose
                // conflict is not clear.
                val parking = state.value as XpParkingState?
                Text(
                    text = if (parking != null && parking.conflictIsClear) {
                        getStringRes(R.string.parking_conflict_state_clear, composer)
                    } else {
                        getStringRes(R.string.parking_action_mark_conflict, composer)
                    }
                )
            }
            1 -> {
                val composer = p2 as Composer
                Text(
                    text = if (ParkingStateHelpers.isSelected(state)) {
                        getStringRes(R.string.parking_action_unselect, composer)
                    } else {
                        getStringRes(R.string.parking_action_select, composer)
                    }
                )
            }
            2 -> {
                val composer = p2 as Composer
                Text(
                    text = if (state.value as Boolean) {
                        getStringRes(R.string.linked_trip_editor_disconnect, composer)
                    } else {
                        getStringRes(R.string.parking_action_pick_trip, composer)
                    }
                )
            }
            3 -> {
                val composer = p2 as Composer
                Text(
                    text = if (ParkingStateHelpers.isFlagged(state)) {
                        getStringRes(R.string.parking_action_clear_mistake, composer)
                    } else {
                        getStringRes(R.string.parking_action_flag_mistake, composer)
                    }
                )
            }
            4 -> {
                val composer = p2 as Composer
                val options = listOf(0, 1)
                with(p1 as SingleChoiceSegmentedButtonRowScope) {
                    // Option 1 stands for true and option 0 for false. A button is selected when
                    // the state equals its option's boolean, and clicking it stores that boolean.
                    // For example, state true selects the second button, labelled zh, and shapes
                    // run through item index 0 then 1 of a count of 2.
                    options.forEachIndexed { optionIndex, value ->
                        SegmentedButton(
                            selected = (state.value as Boolean) == (value == 1),
                            onClick = remember(value) { { state.value = value == 1 } },
                            shape = SegmentedButtonDefaults.itemShape(index = optionIndex, count = options.size),
                            label = {
                                Text(
                                    text = if (value == 1) {
                                        getStringRes(R.string.common_zh, composer)
                                    } else {
                                        getStringRes(R.string.common_en, composer)
                                    }
                                )
                            },
                        )
                    }
                }
            }
            // Index 5 draws nothing. The state must hold a (String, String, Any?) function and the
            // first two arguments must be Strings, or the casts throw.
            5 -> {
                (state.value as (String, String, Any?) -> Unit)(p1 as String, p2 as String, p3)
            }
            6 -> {
                val composer = p2 as Composer
                Text(
                    text = if (state.value as Boolean) {
                        getStringRes(R.string.jalvenor_edit_save, composer)
                    } else {
                        getStringRes(R.string.jalvenor_edit, composer)
                    }
                )
            }
            else -> {
                // Any index below 0 or above 6 lands here, and the state must then hold a
                // RecorderPhase.
                val composer = p2 as Composer
                Icon(imageVector = ParkingStateHelpers.getMicIcon(), contentDescription = null)
                Spacer(modifier = androidx.compose.foundation.layout.d_2.r(Modifier, 8f))
                Text(
                    text = when (state.value as RecorderPhase) {
                        RecorderPhase.RECORDING -> getStringRes(R.string.voice_stop_label, composer)
                        RecorderPhase.RECOGNIZING -> getStringRes(R.string.common_recognizing, composer)
                        RecorderPhase.REQUESTING_PERMISSION -> getStringRes(R.string.common_requesting_permission, composer)
                        else -> getStringRes(R.string.voice_start_label, composer)
                    }
                )
            }
        }
    }
}
