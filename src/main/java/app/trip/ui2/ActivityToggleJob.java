/*
 * Runs as a coroutine body whose invoke takes a CoroutineScope and a Continuation. invoke copies
 * the job through create with the same activity and flag, then calls invokeSuspend directly with
 * Unit. Because nothing in invokeSuspend suspends, the whole body finishes inside invoke, which
 * always returns Unit.
 */
package app.trip.ui2;

import com.ixtanor.ui.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine that passes the captured enabled flag to MainActivity.applySystemBars once per
 * launch. It does not suspend.
 */
public final class ActivityToggleJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final boolean enabled;

    public ActivityToggleJob(MainActivity mainActivity, boolean z, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.enabled = z;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActivityToggleJob(this.activity, this.enabled, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ActivityToggleJob activityToggleJob = (ActivityToggleJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        activityToggleJob.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, so applySystemBars is not reached in that case.
        ResultKt.throwOnFailure(obj);
        int i = MainActivity.$stable;
        this.activity.applySystemBars(this.enabled);
        return Unit.INSTANCE;
    }
}
