/*
 * A coroutine body that selects a stop on the view model when the flag held in state is true and
 * stopId is not null, then ends with Unit without suspending. create copies the captured stop id,
 * view model and state into a new instance for each start, and invoke runs that instance at once.
 */
package app.jalvenor;

import app.jalvenor.ui.JalvenorUi;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SaveDraftLambda extends SuspendLambda implements Function2 {
    public final String stopId;
    public final JalvenorViewModel viewModel;
    public final N.b0_2 state;

    public SaveDraftLambda(String str, JalvenorViewModel jalvenorViewModel, N.b0_2 mutableState, Continuation continuation) {
        super(2, continuation);
        this.stopId = str;
        this.viewModel = jalvenorViewModel;
        this.state = mutableState;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveDraftLambda(this.stopId, this.viewModel, this.state, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        SaveDraftLambda lambda = (SaveDraftLambda) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        a1.d_2.D(obj);
        // The flag is read when the body runs, not when the lambda is built, so a change made in
        // between still counts.
        if (JalvenorUi.booleanValueOf(this.state)) {
            String str = this.stopId;
            // A null stopId means there is no stop to select, so nothing happens even when the
            // flag is true.
            if (str != null) {
                this.viewModel.selectStop(str);
            }
        }
        return Unit.INSTANCE;
    }
}
