/*
 * Coroutine body that passes a day-view event to PageTracker when a canvas is loaded. create
 * copies the view model and tracker into a new instance, and invoke builds that instance and runs
 * invokeSuspend at once. The body finishes without suspending.
 */
package app.jalvenor;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import dalvorix.PageTracker;

public final class CanvasDayViewUpdate extends SuspendLambda implements Function2 {

    public final JalvenorViewModel viewModel;

    public final PageTracker canvas;

    public CanvasDayViewUpdate(JalvenorViewModel canvasDayViewModel, PageTracker pageTracker, Continuation continuation) {
        super(2, continuation);
        this.viewModel = canvasDayViewModel;
        this.canvas = pageTracker;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CanvasDayViewUpdate(this.viewModel, this.canvas, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CanvasDayViewUpdate) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result before any check.
        ResultKt.throwOnFailure(obj);
        // Both conditions must hold, the view model has a canvas and the tracker is non-null;
        // otherwise nothing is sent.
        if (this.viewModel.getCanvas() != null) {
            PageTracker pageTracker = this.canvas;
            if (pageTracker != null) {
                // The tracker goes as the first argument to the static reportEvent, together with
                // the key, the count 1 and the workspace name.
                PageTracker.reportEvent(pageTracker, "canvas.day.view", 1, "canvas_workspace");
            }
        }
        return Unit.INSTANCE;
    }
}
