/*
 * Runs as a two-argument suspend lambda that asks the loader's repository function for the bytes
 * behind a Uri, without suspending. Any failure other than CancellationException becomes null, so
 * apart from cancellation a caller sees either bytes or null.
 */
package app.expense.ui;

import android.net.Uri;
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Reads the image bytes behind a Uri; returns null when reading fails.
public final class ReadUriTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ReceiptImageLoader loader;
    public final Uri uri;

    public ReadUriTask(ReceiptImageLoader receiptImageLoader, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.loader = receiptImageLoader;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A new instance per launch keeps the loader and Uri but takes the new continuation.
        return new ReadUriTask(this.loader, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadUriTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            // repository is invoked as a function of the Uri and its result is cast to byte[]; a
            // result of another type throws ClassCastException, which the catch turns into null.
            return (byte[]) this.loader.repository.invoke(this.uri);
        } catch (Exception e) {
            if (e instanceof CancellationException) {
                throw e;
            }
            return null;
        }
    }
}
