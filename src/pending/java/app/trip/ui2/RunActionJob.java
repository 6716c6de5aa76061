/*
 * Coroutine body that invokes a UiAction once. invoke copies the job through create with the same
 * action, runs invokeSuspend at once with Unit and returns Unit. Since nothing suspends, the
 * action has finished by the time invoke returns.
 */
package app.trip.ui2;

import a1.d_2;
import app.ui.UiAction;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RunActionJob extends SuspendLambda implements Function2 {
    public final UiAction action;

    public RunActionJob(UiAction uiAction, Continuation continuation) {
        super(2, continuation);
        this.action = uiAction;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new RunActionJob(this.action, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        RunActionJob runActionJob = (RunActionJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        runActionJob.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume result goes through d_2.D before the action runs, so the action is reached
        // only if that call returns normally.
        d_2.D(obj);
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
