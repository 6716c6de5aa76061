package app.update;

/**
 * Returns the status of the stored download, or null when no record exists.
 */
public final class FindActiveDownloadContinuation extends s3.i_2 implements z3.e_2 {
    public final UpdateDownloader owner;

    public FindActiveDownloadContinuation(UpdateDownloader updateDownloader, q3.d_2 continuation) {
        super(2, continuation);
        this.owner = updateDownloader;
    }

    public final q3.d_2 create(Object obj, q3.d_2 continuation) {
        return new FindActiveDownloadContinuation(this.owner, continuation);
    }

    public final Object invoke(Object obj, Object obj2) {
        return ((FindActiveDownloadContinuation) create((I3.B_2) obj, (q3.d_2) obj2)).invokeSuspend(m3.p_2.a);
    }

    public final Object invokeSuspend(Object result) {
        DownloadSnapshot snapshot;
        r3.a_2 coroutineSingletons = r3.a_2.COROUTINE_SUSPENDED;
        a1.d_2.D(result);
        // The load and the status query run under the lock the start task uses, so both see the
        // same record.
        synchronized (UpdateDownloader.lock) {
            DownloadRecord loadRecord = this.owner.loadRecord();
            snapshot = loadRecord != null ? UpdateDownloader.queryStatus(this.owner, loadRecord) : null;
        }
        return snapshot;
    }
}
