/*
 * Coroutine body that copies a title into a MutableState unless a Boolean state is set. create
 * copies the three captured values into a new instance, and invoke builds that instance and runs
 * it at once. The body completes without suspending.
 */
package app.jalvenor;

import androidx.compose.runtime.MutableState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TitleSyncCoroutine extends SuspendLambda implements Function2 {

    /**
     * The text written into titleSink.
     */
    public final String title;

    /**
     * Boolean gate: while it is true, the title is left as it is.
     */
    public final MutableState titleState;

    public final MutableState titleSink;

    /**
     * The parameter names differ from the fields: the second argument becomes titleState and the
     * third becomes titleSink.
     */
    public TitleSyncCoroutine(
            String str,
            MutableState focusManager,
            MutableState canvas,
            Continuation continuation
    ) {
        super(2, continuation);
        this.title = str;
        this.titleState = focusManager;
        this.titleSink = canvas;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TitleSyncCoroutine(this.title, this.titleState, this.titleSink, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TitleSyncCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The state must hold a Boolean; null or another type throws here.
        if (!((Boolean) this.titleState.getValue()).booleanValue()) {
            // Overwrites titleSink on every run while the gate is false.
            this.titleSink.setValue(this.title);
        }
        return Unit.INSTANCE;
    }
}
