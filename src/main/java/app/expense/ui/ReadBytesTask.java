/*
 * Runs as a two-argument suspend lambda that passes its byte array to
 * ImageCompression.compressImage and returns that call's result; it finishes without suspending.
 */
package app.expense.ui;

import imaging.ImageCompression;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Compresses the given image bytes.
public final class ReadBytesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The raw image bytes, captured at construction and reused by create.
     */
    public final byte[] bytes;

    public ReadBytesTask(byte[] bArr, Continuation continuation) {
        super(2, continuation);
        this.bytes = bArr;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a new instance that keeps the same byte array but takes the new
        // continuation.
        return new ReadBytesTask(this.bytes, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadBytesTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resumption value is rethrown here before compression starts.
        ResultKt.throwOnFailure(obj);
        return ImageCompression.compressImage(this.bytes);
    }
}
