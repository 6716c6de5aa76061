/*
 * Runs once as a coroutine body and logs a single "detail_model" transition that describes the
 * view model's current canvas. It takes the canvas and the refreshing flag from
 * CanvasDetailViewModel and the analytics logger from PreviewState, then sends five named values
 * in one call. Nothing is logged unless both a canvas and a PreviewState are present, and the body
 * never suspends.
 */
package app.jalvenor;

import com.ixtanor.core.shared.XpCanvas;
import com.ixtanor.core.shared.XpCanvasDay;

import java.util.Iterator;
import java.util.List;

import app.zalvera.PreviewState;
import app.zalvera.JalvenorLogger;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CanvasDetailTracker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CanvasDetailViewModel viewModel;
    public final PreviewState detailState;

    public CanvasDetailTracker(CanvasDetailViewModel canvasDetailViewModel, PreviewState jalvenorViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = canvasDetailViewModel;
        this.detailState = jalvenorViewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a fresh instance with the same view model and state, so each run is bound to its
        // own continuation.
        return new CanvasDetailTracker(viewModel, detailState, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Creates a new instance for the given continuation and runs it at once with Unit as the
        // resumed value.
        return ((CanvasDetailTracker) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object result = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any state is read.
        ResultKt.throwOnFailure(obj);
        CanvasDetailViewModel viewModel = this.viewModel;
        XpCanvas canvas = viewModel.currentCanvas();
        if (canvas != null) {
            PreviewState detailState = this.detailState;
            if (detailState != null) {
                JalvenorLogger analytics = detailState.getAnalytics();
                androidx.compose.runtime.MutableState<Boolean> busyState = viewModel.getRefreshingState();
                // The refreshing flag picks the label: true logs "cached" and false logs "fresh".
                // The same value is also sent as stale_cache.
                boolean booleanValue = ((Boolean) busyState.getValue()).booleanValue();
                Boolean staleCache = (Boolean) busyState.getValue();
                Pair staleCacheBand = new Pair("stale_cache", staleCache);
                int size = canvas.days.size();
                Pair daysBand = new Pair("days", new Integer(size));
                List<XpCanvasDay> days = canvas.days;
                int countIf = 0;
                if (days == null || !days.isEmpty()) {
                    Iterator<XpCanvasDay> it = days.iterator();
                    while (it.hasNext()) {
                        // Counts the days whose articleIntroduction is non-null, and the
                        // pre-increment check throws if the count wraps below zero. For example,
                        // three days with two introductions gives days 3 and introductions 2.
                        if (it.next().articleIntroduction != null && ++countIf < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                Pair[] bands = new Pair[5];
                bands[0] = staleCacheBand;
                bands[1] = daysBand;
                bands[2] = new Pair("introductions", new Integer(countIf));
                Boolean hasDisplay = canvas.hasDisplay;
                bands[3] = new Pair("has_display", hasDisplay);
                Boolean hasEditable = canvas.hasEditable;
                bands[4] = new Pair("has_editable", hasEditable);
                // The bands keep this order: stale_cache, days, introductions, has_display,
                // has_editable. The two canvas flags are passed through as boxed Boolean values,
                // unchanged.
                analytics.logTransitionOnce("detail_model", booleanValue ? "cached" : "fresh", bands);
            }
        }
        return Unit.INSTANCE;
    }
}
