/*
 * Runs once as a coroutine body. It asks the owner whether the collaboration can still be managed
 * and, if not, takes the job currently held in stateFlow and cancels it. The owner and
 * flow are fixed at construction, and create copies both into a fresh instance for each launch.
 */
package app.collab;

import androidx.compose.runtime.MutableState;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.Job;

// Cancels the stored handle when the collaboration can no longer be managed.
public final class StateCollectorLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final CollabViewModel owner;
    public final MutableState stateFlow;

    public StateCollectorLambda(CollabViewModel owner, MutableState stateFlow, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.stateFlow = stateFlow;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StateCollectorLambda(owner, stateFlow, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke builds a new instance on every call instead of reusing this one, so repeated
        // launches never share a started body.
        return ((StateCollectorLambda) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        if (!owner.canManageCollab()) {
            Job cancelHandle = (Job) stateFlow.getValue();
            // A null value means no handle is held, and nothing is called.
            if (cancelHandle != null) cancelHandle.cancel((CancellationException) null);
        }
        return Unit.INSTANCE;
    }
}
