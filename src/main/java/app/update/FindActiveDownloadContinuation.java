/*
 * Suspendable body that reports the state of the stored update download, if there is one.
 * invokeSuspend loads the DownloadRecord and asks UpdateDownloader for its DownloadSnapshot while
 * holding UpdateDownloader.lock. It returns null when nothing is recorded.
 */
package app.update;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FindActiveDownloadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UpdateDownloader owner;

    public FindActiveDownloadContinuation(UpdateDownloader updateDownloader, Continuation continuation) {
        super(2, continuation);
        this.owner = updateDownloader;
    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new FindActiveDownloadContinuation(this.owner, continuation);
    }

    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the caller's continuation and runs it at once with
        // Unit.
        return ((FindActiveDownloadContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object result) {
        DownloadSnapshot snapshot;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // StartDownloadContinuation replaces the record under this same lock, so the load and the
        // status query see one consistent record.
        synchronized (UpdateDownloader.lock) {
            DownloadRecord loadRecord = this.owner.loadRecord();
            snapshot = loadRecord != null ? this.owner.queryStatus(loadRecord) : null;
        }
        return snapshot;
    }
}
