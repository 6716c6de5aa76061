/*
 * Coroutine body that, when launched, resets a VoiceRecorderController unless stopWhenVisible is
 * true. create copies the two captured values into a fresh instance tied to a new continuation,
 * and invoke builds that instance and runs it at once. invokeSuspend never suspends, so one launch
 * finishes in a single step.
 */
package app.jalvenor;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AutoStopCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final boolean stopWhenVisible;

    public final VoiceRecorderController target;

    public AutoStopCoroutine(boolean stopWhenVisible, VoiceRecorderController voiceRecorderController, Continuation continuation) {
        super(2, continuation);
        this.stopWhenVisible = stopWhenVisible;
        this.target = voiceRecorderController;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AutoStopCoroutine(this.stopWhenVisible, this.target, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AutoStopCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failed result, before any reset can happen.
        ResultKt.throwOnFailure(obj);
        // With stopWhenVisible true nothing happens; with false, reset runs on every launch.
        if (!this.stopWhenVisible) {
            this.target.reset();
        }
        return Unit.INSTANCE;
    }
}
