/*
 * Coroutine body that, for a non-null day with no stop, consumes a pending string held in
 * counterState. It writes counter.e() + 1 through counter.g() and then clears the string. It runs
 * without suspending and does nothing when the day is null, the string is null or a stop is
 * present.
 */
package app.jalvenor;

import com.ixtanor.core.shared.XpCanvasDay;
import com.ixtanor.core.shared.XpRbStop;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StopRecordUpdater extends SuspendLambda implements Function2 {
    public final XpCanvasDay day;
    public final XpRbStop stop;
    public final N.b0_2 counterState;
    public final N.g0_2 counter;

    public StopRecordUpdater(XpCanvasDay xpCanvasDay, XpRbStop xpRbStop, N.b0_2 mutableState, N.g0_2 mutableLongState, Continuation continuation) {
        super(2, continuation);
        this.day = xpCanvasDay;
        this.stop = xpRbStop;
        this.counterState = mutableState;
        this.counter = mutableLongState;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Shares the same day, stop and both state objects with the new instance.
        return new StopRecordUpdater(this.day, this.stop, this.counterState, this.counter, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((StopRecordUpdater) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object result = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        XpCanvasDay xpCanvasDay = this.day;
        if (xpCanvasDay != null) {
            N.b0_2 mutableState = this.counterState;
            // The state's value is cast to String, so any other non-null type stored there throws
            // ClassCastException.
            if (((String) mutableState.getValue()) != null && this.stop == null) {
                N.g0_2 mutableLongState = this.counter;
                // For example, e() returning 4 makes this call g(5), and the string is cleared
                // only after this write.
                mutableLongState.g(mutableLongState.e() + 1L);
                mutableState.setValue(null);
            }
        }
        return Unit.INSTANCE;
    }
}
