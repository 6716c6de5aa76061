/*
 * Coroutine body that navigates the captured NavHostController to the "login" route once, then
 * completes with Unit. create makes a fresh copy holding the same controller for each new
 * completion, and invoke runs it at once. The body contains no suspension point.
 */
package app.trip.ui2;

import androidx.navigation.NavHostController;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LoginCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NavHostController loader;

    public LoginCoroutine(NavHostController loader, Continuation continuation) {
        super(2, continuation);
        this.loader = loader;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        return new LoginCoroutine(this.loader, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((LoginCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the body is resumed with a failed result; the Unit passed by
        // invoke goes straight through.
        ResultKt.throwOnFailure($result);
        this.loader.navigate("login");
        return Unit.INSTANCE;
    }
}
