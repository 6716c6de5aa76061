package app.update;

public enum DownloadStatus {
    Downloading,
    Downloaded,
    /**
     * An existing record with this status is removed and re-enqueued by the start task rather than
     * reused.
     */
    RetryableFailure;

    private static final t3.a_2 $ENTRIES = Y2.o_2.n(values());
}
