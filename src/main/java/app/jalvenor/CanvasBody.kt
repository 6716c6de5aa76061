package app.jalvenor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The canvas body inside the scaffold padding: the denied panel, a spinner until the first canvas
 * arrives, else the day strip and the selected day's items.
 */
@Composable
fun CanvasBody(
    padding: PaddingValues,
    viewModel: CanvasDetailViewModel,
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
                LazyRow(Modifier.fillMaxWidth()) {
                    DayStripRow(canvas.days.size, selectedIndex, { index -> viewModel.selectDay(index) }, 96f, canvas.days)
                }
                HorizontalDivider()
                val day = viewModel.selectedDay()
                LazyColumn(Modifier.fillMaxSize().testTag("canvas.day.items")) {
                    itemsIndexed(day?.items.orEmpty()) { index, item ->
                        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                            Text("${index + 1}. ${item.name ?: ""}", style = MaterialTheme.typography.titleSmall)
                            val detail = item.address ?: item.city
                            if (!detail.isNullOrBlank()) {
                                Text(
                                    detail,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
