/*
 * Draws one day entry as a vertical column. Its header FlowRow with DayContent is drawn even when
 * day is null. The title row, body and options menu appear only for a non-null day. The caller's
 * route, date, title, time, note and expanded states are passed unchanged to DayContent,
 * CanvasAction and DayBody, so all three read and write the same editing state. showActions
 * decides whether the insert button and the options menu exist, and it is also passed on to
 * DayContent and DayBody.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dalvorix.PageTracker
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay

/**
 * The "day" list item: day header chips, the day title row with the insert
 * button, the day body and the day options menu.
 */
class JalvenorDayCard(
    private val day: XpCanvasDay?,
    private val showActions: Boolean,
    private val canvas: XpCanvas,
    private val context: Context,
    private val viewModel: JalvenorViewModel,
    private val photoRepository: PageTracker,
    private val routeState: MutableIntState,
    private val dateState: MutableState<String?>,
    private val titleState: MutableIntState,
    private val timeState: MutableIntState,
    private val noteState: MutableIntState,
    private val expandedState: MutableState<String?>,
    private val selectedState: MutableState<String?>,
    private val onCardClick: () -> Unit,
    private val insertState: MutableState<JalvenorInsert?>,
    private val deleteState: MutableState<XpCanvasDay?>,
    private val reorderState: MutableState<JalvenorToggle?>,
    private val displayText: CanvasDisplayText,
) : @Composable LazyItemScope.() -> Unit {
    /**
     * The opt-in covers the two FlowRow calls below, which use the experimental layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The 8 dp top padding separates this entry from the item above it. Its children sit 4 dp
        // apart.
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Header content wraps onto extra lines when it is wider than the row, with 6 dp
            // between items and 4 dp between wrapped lines.
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // DayContent receives the canvas and the shared states but not day, which is why
                // it can still be drawn when day is null.
                DayContent(
                    showActions = showActions,
                    canvas = canvas,
                    context = context,
                    viewModel = viewModel,
                    photoRepository = photoRepository,
                    routeStateState = routeState,
                    dateStateState = dateState,
                    titleStateState = titleState,
                    timeStateState = timeState,
                    noteStateState = noteState,
                    expandedStateState = expandedState,
                    selectedStateState = selectedState,
                )
            }

            // With a null day, only the header row above is drawn. There is no title, insert
            // button, body or menu.
            if (day != null) {
                // SpaceBetween keeps the clickable title at the start and the insert button at the
                // end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Modifier order matters here. clip comes before clickable, so the ripple
                    // stays inside the rounded corners. The padding comes after clickable, so it
                    // is part of the touch area. heightIn keeps that area at least 48 dp tall.
                    // ActionDispatcher supplies the row's semantics properties.
                    Row(
                        modifier =
                            Modifier.clip(RoundedCornerShape(6.dp))
                                .heightIn(min = 48.dp)
                                .clickable(onClick = onCardClick)
                                .padding(vertical = 6.dp)
                                .semantics(properties = ActionDispatcher(context, 9)),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The title text comes from dayTitle(context, day).
                        Text(
                            dayTitle(context, day),
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // The arrow has no content description, so accessibility services treat it
                        // as decoration and rely on the row's own semantics.
                        Icon(
                            Icons.Filled.KeyboardArrowDown,
                            null,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                    // The insert button exists only when showActions is true.
                    if (showActions) {
                        // A new CanvasAction is built on each recomposition from the current day
                        // and the shared states, including insertState. The click runs that
                        // action. The test tag lets UI tests find the button.
                        TextButton(
                            onClick = CanvasAction(
                                day,
                                viewModel,
                                canvas,
                                photoRepository,
                                routeState,
                                dateState,
                                titleState,
                                timeState,
                                noteState,
                                expandedState,
                                insertState,
                            ),
                            modifier = Modifier.heightIn(min = 48.dp).testTag("trip.day.insert"),
                        ) {
                            // The button's label comes from this placeholder composable.
                            AddInsertionPlaceholder()
                        }
                    }
                }
                // Body items wrap, and SpaceBetween spreads the items of each line across the full
                // width.
                FlowRow(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The same day object is passed both as day and as parentViewModel.
                    DayBody(
                        showActions = showActions,
                        deleteState = deleteState,
                        reorderState = reorderState,
                        canvas = canvas,
                        viewModel = viewModel,
                        photoRepository = photoRepository,
                        routeStateState = routeState,
                        dateStateState = dateState,
                        titleStateState = titleState,
                        timeStateState = timeState,
                        noteStateState = noteState,
                        expandedStateState = expandedState,
                        day = day,
                        parentViewModel = day,
                        displayText = displayText,
                        context = context,
                    )
                }
                // The options menu follows the same showActions gate as the insert button.
                if (showActions) {
                    // Menu entries come from canvasDayOptions(canvas), and the delete choice is
                    // handled by DeleteAction bound to this day and viewModel.
                    DayOptionsMenu(canvasDayOptions(canvas), DeleteAction(day, viewModel))
                }
            }
        }
    }
}
