/*
 * Coroutine body that reads the query from the CanvasListViewModel. If ScreenModel.isTrips() is
 * true and the query is not null, it passes "canvas/" plus the query and RouteOptionsLambda.CANVAS
 * to loader.i. create copies the three captured values for each new completion, and invoke runs
 * the copy with Unit.
 */
package app.trip.ui2;

import app.canvas.CanvasListViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CanvasCoroutine extends SuspendLambda implements Function2 {
    public final CanvasListViewModel source;
    public final ScreenModel owner;
    public final x1.A_2 loader;

    public CanvasCoroutine(CanvasListViewModel source, ScreenModel owner, x1.A_2 loader, Continuation continuation) {
        super(2, continuation);
        this.source = source;
        this.owner = owner;
        this.loader = loader;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        ScreenModel screenModel = this.owner;
        x1.A_2 navigator = this.loader;
        return new CanvasCoroutine(this.source, screenModel, navigator, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CanvasCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        a1.d_2.D($result);
        String canvasId = this.source.getQuery();
        if (this.owner.isTrips() && canvasId != null) {
            // For example, a query of "42" yields the route "canvas/42"; a null query makes the
            // body do nothing.
            this.loader.i("canvas/" + canvasId, RouteOptionsLambda.CANVAS);
        }
        return Unit.INSTANCE;
    }
}
