/*
 * Coroutine body that asks the API client for the flag named flagName and yields true only when
 * the value is exactly 1. create copies both captured fields into a fresh instance bound to the
 * new completion. invoke runs that copy straight away with Unit, and nothing in the body suspends.
 */
package app.trip.ui2;

import com.ixtanor.core.shared.CoreClientApi;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FlagCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CoreClientApi api;
    public final String flagName;

    public FlagCheckCoroutine(CoreClientApi api, String flagName, Continuation continuation) {
        super(2, continuation);
        this.api = api;
        this.flagName = flagName;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        return new FlagCheckCoroutine(this.api, this.flagName, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((FlagCheckCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        Long flag = this.api.flag(this.flagName);
        // A null result counts as off; for example, 1 gives true, while 0, 2 or null give false.
        if (flag != null && flag.longValue() == 1) {
            return true;
        }
        return false;
    }
}
