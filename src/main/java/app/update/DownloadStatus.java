/*
 * Download states: in progress, finished, or failed but retryable.
 */
package app.update;

public enum DownloadStatus {
    Downloading,
    Downloaded,
    RetryableFailure;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
