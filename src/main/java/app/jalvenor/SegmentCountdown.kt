package app.jalvenor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbStop
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.ceil

/**
 * A road-book day's idle countdown: once the current segment is out of view and the list is left
 * alone, 15 s run down (the bar and the seconds left) and the list scrolls back to it. The inputs
 * ([DraftStateResolver]) are read again on every change; a newer snapshot cancels a running
 * countdown ([CountdownJob]). [itemKeys] are the list's item keys in order.
 */
@Composable
internal fun SegmentCountdown(
    listState: LazyListState,
    viewModel: CanvasDetailViewModel,
    day: XpCanvasDay,
    canEdit: Boolean,
    itemKeys: List<String>,
    openStop: XpRbStop?,
    introductionMode: PreviewMode,
    navigation: State<Pair<*, *>?>,
) {
    val progress = remember(day.dayId) { mutableFloatStateOf(0f) }
    val scrollingBack = remember(day.dayId) { mutableStateOf(false) }
    val order = rememberUpdatedState(itemKeys)
    // The countdown runs only while the screen is in front.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val resumed = remember(lifecycle) { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, _ ->
            resumed.value = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // This day opens no place share, linked-trip dialog, invite or split view and creates no trip
    // in place, so those inputs stay clear.
    val noOverlay = remember { mutableStateOf<Pair<*, *>?>(null) }
    val noShare = remember { mutableStateOf<PlaceShareReference?>(null) }
    val clear = remember { mutableStateOf(false) }
    val drafts = remember { mutableIntStateOf(0) }
    val loading = viewModel.currentLoadState() == LoadState.LOADING
    val currentKey = day.currentSegmentKey?.let { "segment:${day.dayId}:$it" }?.takeIf { it in itemKeys }
    if (currentKey != null) {
        LaunchedEffect(currentKey, canEdit, loading, openStop, introductionMode) {
            var job: Job? = null
            try {
                snapshotFlow(
                    DraftStateResolver(
                        listState, canEdit, loading, viewModel, day.dayId ?: "", openStop, introductionMode,
                        currentKey, currentKey, resumed, scrollingBack, navigation, noShare, clear, noOverlay,
                        clear, clear, drafts,
                    )
                ).collectLatest { inputs ->
                    job = CountdownJob(inputs, viewModel, job, progress, currentKey, clear, resumed, navigation, order, listState, scrollingBack)
                }
            } finally {
                progress.floatValue = 0f
            }
        }
    }
    if (progress.floatValue > 0f) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
            Text(
                stringResource(2131624523, ceil(progress.floatValue * 15).toInt()),
                modifier = Modifier.testTag("rb.idle-countdown.text"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.fillMaxWidth().testTag("rb.idle-countdown.bar"))
        }
    }
}
