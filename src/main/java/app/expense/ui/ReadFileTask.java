/*
 * Lets a caller take a file's contents as a byte array while the finally block removes the file on
 * every exit path, including cancellation. A null file yields null and nothing is deleted;
 * CancellationException is rethrown so cancellation still propagates.
 */
package app.expense.ui;

import java.io.File;
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Reads the file's bytes and deletes the file afterwards; returns null when reading fails.
public final class ReadFileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File file;

    public ReadFileTask(File file, Continuation continuation) {
        super(2, continuation);
        this.file = file;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReadFileTask(this.file, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadFileTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CancellationException cancellationException;
        File file = this.file;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            try {
                // Reads the whole file into memory with Kotlin's readBytes; a null file skips
                // reading and returns null.
                return file != null ? FilesKt.readBytes(file) : null;
            } catch (Exception e) {
                // CancellationException is singled out so a cancelled coroutine is not turned into
                // a null result.
                cancellationException = e instanceof CancellationException ? (CancellationException) e : null;
                if (cancellationException != null) {
                    throw cancellationException;
                }
                return null;
            }
        } finally {
            // Runs after the return value is computed, so the bytes are already in memory when the
            // file is deleted.
            if (file != null) {
                file.delete();
            }
        }
    }
}
