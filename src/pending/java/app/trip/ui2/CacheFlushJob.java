/*
 * Coroutine body that calls loadCanvas on the owning ScreenModel unless its cleared flag is set,
 * then completes with Unit. create copies the owner into a fresh instance for each completion, and
 * invoke runs it straight away with Unit.
 */
package app.trip.ui2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CacheFlushJob extends SuspendLambda implements Function2 {
    public final ScreenModel owner;

    public CacheFlushJob(ScreenModel owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        return new CacheFlushJob(this.owner, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CacheFlushJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        a1.d_2.D($result);
        ScreenModel screenModel = this.owner;
        // The flag is read when the body runs, not when it was launched, so a model cleared in
        // between is skipped.
        if (!screenModel.cleared) {
            screenModel.loadCanvas();
        }
        return Unit.INSTANCE;
    }
}
