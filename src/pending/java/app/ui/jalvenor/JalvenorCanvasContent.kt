/*
 * Lays out a jalvenor canvas screen as a Row: a weighted left column whose content follows the
 * view model's load status, and an optional 300dp panel on the right. On the READY path, the
 * canvas from the view model supplies the days. In jalvenor mode only the day at the view model's
 * selected index is drawn, with a pager, a selector and an optional introduction. In overview mode
 * every day is drawn in list order. Each day goes to renderCanvasDayItem with a
 * JalvenorDeferredAction built from the canvas, that day, the view model and the caller's step and
 * day state holders. The error line and collect button follow the view model's errorState and
 * busyFlag. The right panel depends on showFooter and the step value in currentStep.
 */
package app.ui.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.DisplayFormat
import com.ixtanor.core.shared.XpCanvasDay
import app.jalvenor.PreviewMode
import app.jalvenor.JalvenorDeferredAction
import app.trip.ui2.LoginTokenAction
import app.trip.ui2.CanvasSelectAction
import app.trip.ui2.JalvenorRepository
import app.trip.ui2.UrlHandler
import app.ui.canvas.renderArticleIntroduction
import app.ui.canvas.renderCanvasDayItem
import app.obnerex.JalvenorHelpers
import java.util.Locale

/**
 * Body of the jalvenor canvas screen.
 *
 * The left column renders one state driven by [JalvenorViewModel.loadStatus]:
 *  - LOADING  → centred progress indicator
 *  - FAILED   → error message
 *  - READY    → day pager and day selector (jalvenor only), content list,
 *               error line and the collect button
 * While [showFooter] is set and the current step is 1 to 3, a side panel
 * rendered by [headerContent] is shown on the right.
 */
@Composable
internal fun JalvenorCanvasContent(
    showFooter: Boolean,
    viewModel: JalvenorViewModel,
    currentStep: MutableIntState,
    onStepChange: MutableState<*>,
    onDayChange: MutableState<*>,
    totalSteps: MutableIntState,
    onDayClick: MutableState<*>,
    onRetry: MutableState<*>,
    locale: Locale,
    repository: JalvenorRepository,
    isSharing: Boolean,
    shareCallbacks: CanvasSelectAction,
    navigator: LoginTokenAction,
    urlHandler: UrlHandler,
    headerContent: @Composable (Boolean, Any?, Boolean) -> Unit,
) {
    // The left column has weight 1f, so it takes whatever width the 300dp side panel leaves, or
    // the full width when the panel is hidden.
    Row(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            // The when below branches on this single read; the collect-button check further down
            // reads the status again on its own.
            val loadStatus = viewModel.loadStatus.value

            // Any status outside the three named cases reaches the empty else branch and leaves
            // the column blank.
            when (loadStatus) {
                ReadinessState.LOADING -> {
                    // Centred indeterminate progress
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                ReadinessState.FAILED -> {
                    // Error state — styled error text
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The text comes from the canvas_error resource through JalvenorHelpers
                        // rather than from the view model's errorState.
                        val errorMsg = JalvenorHelpers.getStringRes(R.string.canvas_error)
                        // The test tag lets UI tests find the failure text.
                        Text(
                            text = errorMsg,
                            modifier = Modifier.testTag("public.failed"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                ReadinessState.READY -> {
                    // Even with READY status the canvas can be null, and in that case nothing is
                    // drawn in the left column.
                    val canvas = viewModel.getCanvas()
                    if (canvas != null) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // Day pager and day selector (jalvenor only)
                            if (canvas.isJalvenor()) {
                                // The day count drives both the pager and the selector, so both
                                // always agree with canvas.days.
                                val totalDays = canvas.days.size
                                JalvenorHelpers.DayPager(
                                    totalDays = totalDays,
                                    onAddDay = { }
                                )
                                // This is the same index that later picks the single rendered day
                                // and keys the content list, so the selector and the list stay in
                                // step.
                                val currentDay = viewModel.getSelectedDayIndex()
                                // Compose keeps this lambda across recompositions and creates a
                                // new one only when a different currentStep or onStepChange holder
                                // object is passed in.
                                val onIndexChange = remember(currentStep, onStepChange) { { } }
                                // There is one label per day in canvas order, so index i of the
                                // selector lines up with canvas.days[i]; a day without a date
                                // gives a null entry.
                                val dateLabels: List<String?> = canvas.days.map { day -> day.date }
                                JalvenorHelpers.DaySelector(
                                    days = totalDays,
                                    currentDay = currentDay,
                                    onTapDay = { },
                                    onIndexChange = onIndexChange,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 4.dp),
                                    dateLabels = dateLabels
                                )
                            }

                            // Content list, restarted whenever the selected jalvenor day changes
                            key(if (canvas.isJalvenor()) viewModel.getSelectedDayIndex() else -1) {
                                // The scroll state is remembered inside the key block, so
                                // switching from day 0 to day 1 discards it and the new day opens
                                // scrolled to the top. Weight 1f lets this list take the height
                                // left after the error line and button, and it scrolls once the
                                // content is taller than that.
                                Column(
                                    modifier = Modifier
                                        .weight(1f)
                                        .verticalScroll(rememberScrollState())
                                        .padding(horizontal = 16.dp),
                                    verticalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    // Canvas summary section (start date anchor)
                                    canvas.startDate?.let { startDate ->
                                        // Falls back to the raw start date when no range can be formatted.
                                        val formatted = DisplayFormat.dateRange(startDate, null, locale) ?: startDate
                                        // The start-date line is shown only when startDate is
                                        // non-null, and it is placed above every day in both
                                        // modes.
                                        val label = JalvenorHelpers.getStringFormatted(R.string.canvas_jalvenor_day_label, formatted)
                                        Text(
                                            text = label,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodyMedium
                                        )
                                    }

                                    // For jalvenor: render only the selected day
                                    // For trip overview: render all days
                                    val selectedDays: List<XpCanvasDay> = if (canvas.isJalvenor()) {
                                        // getOrNull guards against an index outside the list. With
                                        // three days, index 3 gives null, then an empty list, so
                                        // no day content is drawn. Note that the canvas is read
                                        // again from the view model here.
                                        val selectedDay = viewModel.getCanvas()?.days?.getOrNull(viewModel.getSelectedDayIndex())
                                        if (selectedDay != null) listOf(selectedDay) else emptyList()
                                    } else {
                                        // Overview mode passes the whole list unchanged, so days
                                        // render in their stored order with 12dp between items.
                                        canvas.days
                                    }

                                    // In overview mode this goes through every day in canvas
                                    // order; in jalvenor mode it handles at most one day.
                                    selectedDays.forEach { day ->
                                        // Day header (jalvenor only)
                                        if (canvas.isJalvenor()) {
                                            // An introduction is shown only in jalvenor mode and
                                            // only for a day that has one.
                                            val articleIntroduction = day.articleIntroduction
                                            // Days without an introduction skip straight to their
                                            // content item.
                                            if (articleIntroduction != null) {
                                                // Both lookups below use this id. If the saved
                                                // string is not a PreviewMode constant name, valueOf
                                                // throws; runCatching turns that into null, and the
                                                // mode falls through to PREVIEW.
                                                val dayId = day.dayId ?: ""
                                                // Mode kept by the view model, else restored from saved state, else PREVIEW
                                                val previewMode = viewModel.introductionModes[dayId]
                                                    ?: viewModel.savedState.get<String>("publicIntroduction:$dayId")?.let { saved ->
                                                        runCatching { PreviewMode.valueOf(saved) }.getOrNull()
                                                    }
                                                    ?: PreviewMode.PREVIEW
                                                // The introduction is emitted before the day's
                                                // content item, so it appears directly above that
                                                // day in the list.
                                                renderArticleIntroduction(
                                                    articleIntroduction = articleIntroduction,
                                                    previewMode = previewMode,
                                                    onEditClick = { d -> }
                                                )
                                            }
                                        }

                                        // Day content
                                        renderCanvasDayItem(
                                            day = day,
                                            isJalvenorMode = canvas.isJalvenor(),
                                            actionRunner = JalvenorDeferredAction(
                                                canvas,
                                                day,
                                                viewModel,
                                                onDayChange,
                                                totalSteps,
                                                onDayClick,
                                                currentStep
                                            ),
                                            onAddDrafts = { d -> },
                                            onOpenDrafts = { d -> }
                                        )
                                    }
                                    // The spacer sits inside the scrolling column after the last
                                    // item, so with spacedBy the bottom gap is 12dp plus 16dp,
                                    // 28dp in all.
                                    Spacer(Modifier.height(16.dp))
                                }
                            }

                            // Inline error message
                            viewModel.errorState.value?.let { errorState ->
                                val message = errorState.message ?: JalvenorHelpers.getStringRes(R.string.canvas_generic_error)
                                // The message stays outside the scrolling list and below it, so it
                                // remains visible whatever the scroll position. A null message
                                // falls back to the canvas_generic_error resource.
                                Text(
                                    text = message,
                                    modifier = Modifier.padding(horizontal = 16.dp),
                                    color = MaterialTheme.colorScheme.error,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }

                            // Collect button — only when there is actual content
                            if (viewModel.loadStatus.value == ReadinessState.READY && viewModel.getCanvas() != null) {
                                // The button is outside the keyed block, so it keeps its identity
                                // when the selected day changes. It is disabled for as long as
                                // busyFlag is true.
                                Button(
                                    onClick = { },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 12.dp)
                                        .testTag("public.collect"),
                                    enabled = !viewModel.busyFlag.value
                                ) { }
                            }
                        }
                    }
                }

                else -> { }
            }
        }

        // Side panel for steps 1 to 3
        if (showFooter) {
            // The step is read in the Row's scope, so a change to currentStep recomposes this part
            // and shows or hides the panel.
            val step = currentStep.intValue
            // The range is inclusive: steps 1, 2 and 3 show the panel, while 0 and 4 hide it. Step
            // 4 is also where the scaffold starts showing its progress label.
            if (step in 1..3) {
                // The divider is added only together with the panel, so the left column has no
                // trailing line when the panel is hidden.
                VerticalDivider()
                Box(
                    modifier = Modifier
                        .width(300.dp)
                        .fillMaxHeight()
                ) {
                    // The arguments are fixed at true, null and false. The scaffold passes its own
                    // content lambda here, the same one it gives the step layout as sidePanel.
                    headerContent(true, null, false)
                }
            }
        }
    }
}
