/*
 * Coroutine body that sends the captured NavHostController to the "trips" route through
 * TripNavigationKt.navigateToRoute and completes with Unit. create copies the controller into a
 * fresh instance for each completion, and invoke runs it at once with Unit. No step suspends.
 */
package app.trip.ui2;

import androidx.navigation.NavHostController;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class TripsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Shared with every copy made by create, so all copies navigate the same controller.
     */
    public final NavHostController loader;

    public TripsCoroutine(NavHostController loader, Continuation continuation) {
        super(2, continuation);
        this.loader = loader;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        return new TripsCoroutine(this.loader, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((TripsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here before any navigation happens.
        ResultKt.throwOnFailure($result);
        TripNavigationKt.navigateToRoute(this.loader, "trips");
        return Unit.INSTANCE;
    }
}
