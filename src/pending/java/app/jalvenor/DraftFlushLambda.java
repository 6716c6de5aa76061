/*
 * A coroutine body that, once started in a CoroutineScope, calls b() on target a single time and
 * finishes with Unit without suspending. Each start goes through create, which makes a fresh
 * instance bound to the same target, and invoke then runs that instance at once.
 */
package app.jalvenor;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DraftFlushLambda extends SuspendLambda implements Function2 {
    public final e0.q_2 target;

    public DraftFlushLambda(e0.q_2 target, Continuation continuation) {
        super(2, continuation);
        this.target = target;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets its own instance, carrying the captured target and the new continuation.
        return new DraftFlushLambda(this.target, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // invoke runs the body straight away and always hands back Unit.
        DraftFlushLambda lambda = (DraftFlushLambda) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        a1.d_2.D(obj);
        this.target.b();
        return Unit.INSTANCE;
    }
}
