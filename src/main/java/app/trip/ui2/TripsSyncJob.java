/*
 * Coroutine body that sets the trip id as the query on a CanvasListViewModel, then navigates the
 * NavHostController to the "trips" route. invoke copies the job through create with the same view
 * model, id and controller. It then runs invokeSuspend at once with Unit and returns Unit. No step
 * suspends, so both actions have completed by the time invoke returns.
 */
package app.trip.ui2;

import androidx.navigation.NavHostController;

import kotlin.ResultKt;
import app.canvas.CanvasListViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TripsSyncJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CanvasListViewModel host;
    public final String tripId;
    public final NavHostController store;

    public TripsSyncJob(CanvasListViewModel canvasListViewModel, String str, NavHostController navHostController, Continuation continuation) {
        super(2, continuation);
        this.host = canvasListViewModel;
        this.tripId = str;
        this.store = navHostController;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.tripId;
        NavHostController navHostController = this.store;
        return new TripsSyncJob(this.host, str, navHostController, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        TripsSyncJob tripsSyncJob = (TripsSyncJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        tripsSyncJob.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown before the query or the navigation is touched.
        ResultKt.throwOnFailure(obj);
        // The query is set before navigate is called, so the view model already holds the new id
        // when the route changes.
        this.host.setQuery(this.tripId);
        NavHostController navHostController = this.store;
        // NavigationHandler gets the same controller and the value 3, and is passed as the options
        // lambda for this navigate call.
        navHostController.navigate("trips", (Function1) new NavigationHandler(navHostController, 3));
        return Unit.INSTANCE;
    }
}
