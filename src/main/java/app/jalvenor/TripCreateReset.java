/*
 * Coroutine body that puts a TripCreateViewModel back into a fresh create state for a given
 * source, writing its fields and states directly. It runs straight through without suspending. It
 * does nothing while a save is in progress or while a failure is recorded.
 */
package app.jalvenor;

import com.ixtanor.core.shared.XpTripCreateSource;

import app.canvas.TripCreateViewModel;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TripCreateReset extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TripCreateViewModel tripModel;
    public final XpTripCreateSource source;

    public TripCreateReset(TripCreateViewModel tripCreateViewModel, XpTripCreateSource xpTripCreateSource, Continuation continuation) {
        super(2, continuation);
        this.tripModel = tripCreateViewModel;
        this.source = xpTripCreateSource;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies both captured values into the new instance, so each run resets with the same
        // model and source.
        return new TripCreateReset(this.tripModel, this.source, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((TripCreateReset) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object result = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        TripCreateViewModel tripCreateViewModel = this.tripModel;
        XpTripCreateSource xpTripCreateSource = this.source;
        // Guards the reset so that an ongoing save or an existing failure is not overwritten. In
        // either case the new source is not stored.
        if (!tripCreateViewModel.isSaving() && tripCreateViewModel.getFailure() == null) {
            tripCreateViewModel.createSource = xpTripCreateSource;
            // The counter restarts at 1, not 0. Draft, error, saving flag and errorState are all
            // cleared after the source is stored.
            tripCreateViewModel.sourceCounter.setValue(1);
            tripCreateViewModel.setDraft(null);
            tripCreateViewModel.setError(null);
            tripCreateViewModel.savingFlag.setValue(Boolean.FALSE);
            tripCreateViewModel.errorState.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
