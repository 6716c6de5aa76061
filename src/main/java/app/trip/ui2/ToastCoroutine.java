/*
 * Coroutine body that, when showToast is true, turns a pending message code in messageQueue into a
 * long toast and then clears the code. A code of 0 means nothing is pending, 1 picks the first
 * string resource, and any other nonzero value picks the second. create copies the three captured
 * values for each new completion, and invoke runs the copy with Unit.
 */
package app.trip.ui2;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.MutableIntState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean showToast;
    public final Context context;
    public final MutableIntState messageQueue;

    public ToastCoroutine(boolean z, Context context, MutableIntState action2, Continuation continuation) {
        super(2, continuation);
        this.showToast = z;
        this.context = context;
        this.messageQueue = action2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        Context context = this.context;
        MutableIntState action2 = this.messageQueue;
        return new ToastCoroutine(this.showToast, context, action2, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        if (this.showToast) {
            MutableIntState action2 = this.messageQueue;
            if (action2.getIntValue() != 0) {
                // String resource ids for the two possible messages.
                Toast.makeText(this.context, action2.getIntValue() == 1 ? 2131624851 : 2131624846, 1).show();
                // Resetting to 0 keeps the same message from showing again when the body runs
                // another time.
                action2.setIntValue(0);
            }
        }
        return Unit.INSTANCE;
    }
}
