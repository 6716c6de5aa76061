package app.update;

/**
 * Reports only a download whose stored record carries this downloadId.
 */
public final class MatchDownloadContinuation extends s3.i_2 implements z3.e_2 {
    public final long downloadId;
    public final UpdateDownloader owner;

    public MatchDownloadContinuation(UpdateDownloader updateDownloader, long j, q3.d_2 continuation) {
        super(2, continuation);
        this.owner = updateDownloader;
        this.downloadId = j;
    }

    public final q3.d_2 create(Object obj, q3.d_2 continuation) {
        return new MatchDownloadContinuation(this.owner, this.downloadId, continuation);
    }

    public final Object invoke(Object obj, Object obj2) {
        return ((MatchDownloadContinuation) create((I3.B_2) obj, (q3.d_2) obj2)).invokeSuspend(m3.p_2.a);
    }

    public final Object invokeSuspend(Object result) {
        DownloadRecord loadRecord;
        Object queryStatus;
        r3.a_2 coroutineSingletons = r3.a_2.COROUTINE_SUSPENDED;
        a1.d_2.D(result);
        // The record cannot be replaced between the load and the id comparison.
        synchronized (UpdateDownloader.lock) {
            loadRecord = this.owner.loadRecord();
            queryStatus = null;
            if (loadRecord != null) {
                // A missing record or a different id returns null, so a replaced download is never
                // reported.
                if (!(loadRecord.downloadId == this.downloadId)) {
                    loadRecord = null;
                }
                if (loadRecord != null) {
                    queryStatus = UpdateDownloader.queryStatus(this.owner, loadRecord);
                }
            }
        }
        return queryStatus;
    }
}
