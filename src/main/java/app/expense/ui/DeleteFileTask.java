/*
 * Runs as a two-argument suspend lambda that returns the boxed result of java.io.File.delete, or
 * null when no file was given, without ever suspending.
 */
package app.expense.ui;

import java.io.File;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Deletes the given file, if any.
public final class DeleteFileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File file;

    public DeleteFileTask(File file, Continuation continuation) {
        super(2, continuation);
        this.file = file;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a fresh instance for each launch, carrying the captured file over to the new
        // continuation.
        return new DeleteFileTask(this.file, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteFileTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the coroutine was resumed with one, before any file is touched.
        ResultKt.throwOnFailure(obj);
        File file = this.file;
        if (file != null) {
            // False here means the file was not removed, for example because it did not exist.
            return file.delete();
        }
        return null;
    }
}
