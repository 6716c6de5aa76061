/*
 * Draws one trip item in a day's timeline as a column: a line painted behind it, the item row, a
 * transport connector and an actions menu. The caller owns every mutable state; this row reads
 * their current values for display and wraps the same state objects in callback objects, so edits
 * write back into them. activeIndex and activeOffset are shared across rows, and the row whose
 * dayIndex equals activeIndex is treated as the active one.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem

@Composable
private fun TripItemRow(
    viewModel: JalvenorViewModel,
    day: XpCanvasDay,
    dayIndex: Int,
    item: XpTripItem,
    displayText: CanvasDisplayText,
    isLast: Boolean,
    context: Context,
    scope: CanvasScope,
    onItemAction: (Any?) -> Unit,
    editingIndex: MutableIntState,
    editingText: MutableState<String>,
    canvas: XpCanvas,
    editSession: I2.r_2,
    selectedSlot: MutableIntState,
    firstSelection: MutableIntState,
    secondSelection: MutableIntState,
    selectedTime: MutableState<Long>,
    noteText: MutableState<String>,
    choiceIndex: MutableIntState,
    targetDay: XpCanvasDay,
    pickerVisible: MutableState<Boolean>,
    dayPickerValue: MutableState<Any?>,
    dayPickerIndex: MutableIntState,
    sheetVisible: MutableState<Boolean>,
    activeIndex: MutableIntState,
    activeOffset: MutableFloatState,
    itemHeights: X.v_2,
    menuExpanded: MutableState<Boolean>,
    renameDialogVisible: MutableState<Boolean>,
    deleteDialogVisible: MutableState<Boolean>,
    moveDialogVisible: MutableState<Boolean>,
) {
    // This theme color is handed to TimelineDrawer together with the day and its index, and
    // drawBehind paints the result under the column's content.
    val lineColor = LocalAppTheme.current.A
    Column(
        modifier = Modifier.drawBehind(TimelineDrawer(dayIndex, day, lineColor))
    ) {
        // Title and description are looked up by the item's routeItemId, not by its position in
        // the day.
        val title = displayText.itemName(item.routeItemId)
        val detail = displayText.itemDescription(item.routeItemId)
        // Plain values such as the editing index, text, selections, time, note and choice are read
        // during this composition, so the row recomposes when they change, while the callbacks
        // receive the state objects themselves so they can write new values.
        tripItemRow(
            viewModel,
            day,
            dayIndex,
            item,
            title,
            detail,
            isLast,
            context,
            scope,
            editingIndex.intValue,
            editingText.value,
            firstSelection.intValue,
            secondSelection.intValue,
            selectedTime.value,
            TripItemEditCallback(
                day, canvas, viewModel, editSession, editingIndex, editingText,
                selectedSlot, firstSelection, secondSelection, selectedTime, 1
            ),
            TripItemCallback(
                canvas, viewModel, editSession, editingIndex, editingText,
                selectedSlot, firstSelection, secondSelection, selectedTime, 1
            ),
            IntPairCallback(12, firstSelection, secondSelection),
            StateCallback(selectedTime, 24),
            noteText.value,
            StateCallback(noteText, 25),
            choiceIndex.intValue,
            IntStateCallback(4, choiceIndex),
            DayCallback(21, viewModel, targetDay),
            StateCallback(pickerVisible, 26),
            onItemAction,
            DayStateCallback(day, dayPickerValue, dayPickerIndex, 16),
            StateCallback(sheetVisible, 23),
            activeIndex.intValue == dayIndex,
            // Only the active row is shifted by the current offset.
            if (activeIndex.intValue == dayIndex) activeOffset.floatValue else 0.0f,
            IndexedCallback(dayIndex, 1, itemHeights),
            ActivateItemCallback(dayIndex, activeIndex, activeOffset),
            FloatStateCallback(0, activeOffset),
            ItemStateCallback(day, itemHeights, viewModel, activeIndex, activeOffset, 5)
        )
        // The connector gets isLast along with the day and item.
        transportConnector(
            day,
            dayIndex,
            item,
            isLast,
            viewModel
        )
        // The menu callback captures the item and the expanded, rename, delete and move flags, so
        // menu choices can change those flags directly.
        itemActionsMenu(
            isLast,
            ItemStateCallback(
                item, menuExpanded, renameDialogVisible, deleteDialogVisible, moveDialogVisible, 6
            )
        )
    }
}
