package app.jalvenor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.collab.CollabPane
import app.collab.CollabViewModel
import app.expense.ui.LedgerScreen
import app.expense.ui.LedgerViewModel
import app.trip.ui2.LocalScreenModel
import app.jalvenor.ui.ParkingSection
import app.map.MapNavigationDialog
import app.obnerex.JalvenorHelpers
import app.zalvera.ArticleStatus
import app.zalvera.PreviewState
import app.zalvera.TargetLayout
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpRbStop

/**
 * The canvas body inside the scaffold padding: the denied panel, a spinner until the first canvas
 * arrives, else the day strip and the selected day: a trip day through the trip screen
 * (tripCanvasContent, with its edits) under the workspace tabs (arrange, the ledger, collaboration),
 * a roadbook day through the roadbook day screen (JalvenorStops.renderJalvenorContent). A continued
 * or light intro [transition] gets the day strip's bounds as its target once the canvas is ready.
 */
@Composable
fun CanvasBody(
    padding: PaddingValues,
    viewModel: CanvasDetailViewModel,
    displayText: CanvasDisplayText,
    transition: PreviewState?,
    onShowDayPicker: () -> Unit,
    ledgerViewModel: LedgerViewModel,
    collabViewModel: CollabViewModel,
    onBack: () -> Unit,
    onOpenRef: (LinkedCanvasNavigation) -> Unit,
) {
    val canvas = viewModel.currentCanvas()
    Box(Modifier.fillMaxSize().padding(padding)) {
        if (viewModel.currentLoadState() == LoadState.DENIED) {
            CanvasErrorMessage(
                title = stringResource(R.string.canvas_denied_title),
                message = stringResource(R.string.canvas_denied_message),
            )
        } else if (canvas == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        } else {
            val selectedIndex = viewModel.currentDayIndex()
            Column(Modifier.fillMaxSize()) {
                LazyRow(
                    Modifier.fillMaxWidth().onGloballyPositioned { coordinates ->
                        if (transition != null && (transition.phase == ArticleStatus.Continued || transition.lightMode) &&
                            viewModel.currentLoadState() == LoadState.READY
                        ) {
                            transition.applyCanvas(canvas, TargetLayout(coordinates.boundsInWindow(), emptyMap(), null))
                        }
                    },
                ) {
                    DayStripRow(canvas.days.size, selectedIndex, { index -> viewModel.selectDay(index) }, 96f, canvas.days)
                }
                HorizontalDivider()
                // A day made from an article opens with that day's introduction, in the mode kept for it.
                val introduced = viewModel.selectedDay()
                val introduction = introduced?.articleIntroduction?.takeIf { !it.text.isNullOrBlank() && !canvas.isJalvenor() }
                if (introduction != null) {
                    val mode = rememberSaveable(introduced.dayId) { mutableStateOf(PreviewMode.PREVIEW) }
                    ArticleIntroductionLambda(introduction, mode.value, { mode.value = it })()
                }

                // The road book's places, with its overview maps: the whole trip's and the day's.
                if (canvas.isJalvenor()) {
                    val overviewDay = viewModel.selectedDay()
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (overviewDay != null) {
                            TextButton(dayNavigationAction(viewModel, overviewDay, true), Modifier.padding(start = 8.dp).testTag("rb.overview.day")) {
                                Text(stringResource(2131624531))
                            }
                        }
                        JalvenorHelpers.OverviewHeader(canvas.days.sumOf { it.stops.size }, { CanvasActionLambda(viewModel, 2)() }, Modifier.weight(1f))
                    }
                }
                // A trip day is the trip screen's own list, with its edits; a roadbook day lists
                // its stops.
                if (!canvas.isJalvenor()) {
                    val panes = viewModel.availablePanes()
                    val pane = viewModel.currentPane()
                    val focusManager = LocalFocusManager.current
                    TabRow(panes.indexOf(pane).coerceAtLeast(0)) {
                        for (tab in panes) {
                            Tab(
                                selected = tab == pane,
                                onClick = ArrangeStateLambda(viewModel, focusManager, tab, 0),
                                modifier = Modifier.testTag("canvas.pane.${tab.name.lowercase()}"),
                                text = { ComposableTextLambda(tab, 0)() },
                            )
                        }
                    }
                    // The shown tab's page is entered on the shell's tracker and left with it.
                    val tracker = LocalScreenModel.current?.sessionState
                    DisposableEffect(tracker, pane) {
                        DalvoRixEffect(tracker, if (pane == WorkspaceTab.COLLAB) 1 else if (pane == WorkspaceTab.LEDGER) 2 else 0)(this)
                    }
                    when (pane) {
                        WorkspaceTab.LEDGER -> LedgerScreen(ledgerViewModel, canvas.title ?: "")
                        WorkspaceTab.COLLAB -> CollabPane(collabViewModel, viewModel, onBack)
                        else -> tripCanvasContent(viewModel, onShowDayPicker, collabViewModel)
                    }
                } else {
                    // A roadbook day is the roadbook day screen: its header, the day's timeline list
                    // (parking, segments with their progress, stays or draft stops, the overnight card),
                    // the stop detail, place share, new-trip, linked-trip and navigation sheets.
                    JalvenorStops.renderJalvenorContent(viewModel, transition, viewModel.isArticleOpen(), onOpenRef, onShowDayPicker)
                }
            }
        }
    }
}
