/*
 * Flow collector that saves a scroll anchor for a layer each time a list arrives, unless the
 * MutableState flag is true. The list contents are not read. The anchor is found in the
 * LazyListState by label and passed, with layerId, to the view model's saveJalvenorAnchor.
 */
package app.jalvenor;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ResultEmitter implements FlowCollector {

    public final PreviewMode mode;

    public final CanvasDetailViewModel viewModel;

    public final String layerId;

    public final MutableState stateFlow;

    public final LazyListState mapView;

    public final String label;

    public ResultEmitter(PreviewMode animatedState, CanvasDetailViewModel viewModel, String str, MutableState mutableStateFlow, LazyListState mapView, String str2) {
        this.mode = animatedState;
        this.viewModel = viewModel;
        this.layerId = str;
        this.stateFlow = mutableStateFlow;
        this.mapView = mapView;
        this.label = str2;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        List list = (List) obj;
        // The state must hold a Boolean; while it is true, emissions change nothing.
        if (!((Boolean) this.stateFlow.getValue()).booleanValue()) {
            JalvenorScrollAnchor anchor = JalvenorScrollAnchorKt.findAnchor(this.mapView, this.label);
            // A null anchor is saved only outside FULL mode. FULL with null skips, PREVIEW with
            // null saves null, and any non-null anchor is saved.
            if (anchor != null || this.mode != PreviewMode.FULL) {
                this.viewModel.saveJalvenorAnchor(this.layerId, anchor);
            }
        }
        // Returns without suspending, so each emission is handled at once.
        return Unit.INSTANCE;
    }
}
