/*
 * A one-argument suspend function whose body passes its resume value to a1.d_2.D and returns null
 * without suspending. invoke builds a fresh instance for the given continuation and runs it.
 */
package app.jalvenor;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;

public final class NoOpSuspendLambda extends SuspendLambda implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return ((NoOpSuspendLambda) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        a1.d_2.D(obj);
        return null;
    }

    public NoOpSuspendLambda(int i, Continuation continuation) {
        super(i, continuation);
    }

    public final Continuation create(Continuation continuation) {
        // Arity 1 matches the single continuation argument of Function1.
        return new NoOpSuspendLambda(1, continuation);
    }
}
