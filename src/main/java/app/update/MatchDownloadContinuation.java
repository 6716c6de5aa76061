/*
 * Suspendable body that returns the DownloadSnapshot of the stored download only when its id
 * equals downloadId, and null otherwise. The record is read and queried under
 * UpdateDownloader.lock, the lock also held while records are written.
 */
package app.update;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MatchDownloadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long downloadId;
    public final UpdateDownloader owner;

    public MatchDownloadContinuation(UpdateDownloader updateDownloader, long j, Continuation continuation) {
        super(2, continuation);
        this.owner = updateDownloader;
        this.downloadId = j;
    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new MatchDownloadContinuation(this.owner, this.downloadId, continuation);
    }

    public final Object invoke(Object obj, Object obj2) {
        return ((MatchDownloadContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object result) {
        DownloadRecord loadRecord;
        Object queryStatus;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the body was resumed with a failed result, before any record is read.
        ResultKt.throwOnFailure(result);
        synchronized (UpdateDownloader.lock) {
            loadRecord = this.owner.loadRecord();
            queryStatus = null;
            if (loadRecord != null) {
                // A record for a different download counts as absent. For example, stored id 42
                // with downloadId 7 yields null, so a caller never gets another download's status.
                if (!(loadRecord.getId() == this.downloadId)) {
                    loadRecord = null;
                }
                if (loadRecord != null) {
                    queryStatus = this.owner.queryStatus(loadRecord);
                }
            }
        }
        return queryStatus;
    }
}
