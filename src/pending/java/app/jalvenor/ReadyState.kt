/*
 * Keeps every argument of CanvasReadyScreen so that Compose can call it again when its scope
 * restarts. invoke hands the fields back in the order they were captured, adding only the composer
 * and a flags value.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.canvas.CanvasSelection
import app.collab.CollabSession
import app.timeline.TimelineState
import app.widgets.WidgetConfig
import kotlin.jvm.internal.Lambda

/** Restart lambda that re-invokes [CanvasReadyScreen] with the captured arguments. */
class ReadyState(
    @JvmField val title: String,
    @JvmField val onBack: () -> Unit,
    @JvmField val generation: Long,
    @JvmField val selection: CanvasSelection,
    @JvmField val viewModel: CanvasDetailViewModel,
    @JvmField val timeline: TimelineState,
    @JvmField val session: CollabSession,
    @JvmField val widgets: WidgetConfig,
    @JvmField val onEvent: (Any?) -> Unit,
    @JvmField val palette: JalvenorPalette,
    @JvmField val onRetry: () -> Unit,
    @JvmField val onSelect: (Any?) -> Unit,
    // Not read; the flags passed on are fixed.
    changed: Int,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Both the constructor's changed value and invoke's own changed argument are ignored here.
        // Every replay passes the constant 4097 through updateChangedFlags.
        CanvasReadyScreen(
            title, onBack, generation, selection, viewModel, timeline, session, widgets, onEvent, palette,
            onRetry, onSelect, composer, updateChangedFlags(4097),
        )
    }
}
