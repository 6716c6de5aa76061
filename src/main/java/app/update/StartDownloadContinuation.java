/*
 * Starts or reuses the download of an update APK through Android's DownloadManager and records it
 * in shared preferences. The whole body runs under UpdateDownloader.lock. It rejects versions that
 * are not newer and returns the status of a matching download that has not failed. Otherwise it
 * removes the old download, enqueues a new request and commits its record. Failures return
 * UpdateDownloader.retryableOutcome for the version.
 */
package app.update;

import android.app.DownloadManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StartDownloadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final WebsiteVersion version;
    public final UpdateDownloader this$0;

    public StartDownloadContinuation(WebsiteVersion websiteVersion, UpdateDownloader updateDownloader, Continuation continuation) {
        super(2, continuation);
        this.version = websiteVersion;
        this.this$0 = updateDownloader;
    }

    public final Continuation create(Object p0, Continuation continuation) {
        StartDownloadContinuation startDownload = new StartDownloadContinuation(this.version, this.this$0, continuation);
        // The CoroutineScope given to invoke is kept in L$0 and read back when invokeSuspend
        // starts.
        startDownload.L$0 = p0;
        return startDownload;
    }

    public final Object invoke(Object p0, Object p1) {
        return ((StartDownloadContinuation) this.create(((CoroutineScope) p0), ((Continuation) p1))).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object $result) {
        DownloadSnapshot snapshot;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        CoroutineScope scope = (CoroutineScope) this.L$0;
        synchronized (UpdateDownloader.lock) {
            WebsiteVersion websiteVersion = this.version;
            UpdateDownloader downloader = this.this$0;
            // A version code not above the value from downloader.clock returns a retryable outcome
            // at once. For example, code 120 against 120 leaves all downloads untouched.
            if (websiteVersion.getVersionCode() <= ((Number) downloader.clock.invoke()).longValue()) {
                return UpdateDownloader.retryableOutcome(websiteVersion);
            }

            DownloadRecord record = downloader.loadRecord();
            // With no stored record, control falls through to start a fresh download.
            if (record == null) {
            }
            else if (record.getVersion().getVersionCode() == websiteVersion.getVersionCode()) {
                snapshot = downloader.queryStatus(record);
                if (snapshot.getStatus() != DownloadStatus.RetryableFailure) {
                    return snapshot;
                }
            }

            // Here the record is for another version or has failed, so it is removed before the
            // new request.
            if (record != null) {
                downloader.removeDownload(record);
            }

            Context context = downloader.context;
            File filesDir = context.getExternalFilesDir(null);
            // getExternalFilesDir gives null when shared storage is unavailable, leaving nowhere
            // to save the APK.
            if (filesDir == null) {
                return UpdateDownloader.retryableOutcome(websiteVersion);
            }

            File updatesDir = new File(filesDir, "updates");
            // For example, version code 57 gives website-update-57.apk.
            String fileName = "website-update-" + websiteVersion.getVersionCode() + ".apk";
            long downloadId;
            try {
                if (!updatesDir.isDirectory() && !updatesDir.mkdirs()) {
                    throw new IOException("Update directory unavailable");
                }

                File previousFile = new File(updatesDir, fileName);
                if (previousFile.exists() && !previousFile.delete()) {
                    throw new IOException("Previous download unavailable");
                }

                // The URL comes from a system property with a built-in default. The destination is
                // updates/ plus fileName, the same name stored in the record below.
                DownloadManager.Request request = ((DownloadManager.Request) DownloadFactory.CREATE_REQUEST.invoke(System.getProperty("xingpu.update.apkUrl", "https://download.vendor.example/app.apk"))).setDestinationInExternalFilesDir(downloader.context, null, "updates/" + fileName).setMimeType("application/vnd.android.package-archive");
                downloadId = downloader.manager.enqueue(request);
            }
            catch (IOException | RuntimeException e) {
                // No new download id exists yet on this path, so there is nothing to cancel before
                // returning.
                return UpdateDownloader.retryableOutcome(websiteVersion);
            }

            try {
                // An id of zero or below from enqueue is treated as a failure.
                if (downloadId <= 0L) {
                    throw new IOException("Download unavailable");
                }

                // commit writes synchronously and returns false on failure. The record stores the
                // id, version details and file name, and sets completion_prompt_shown to false for
                // the new download.
                if (!downloader.prefs.edit().putLong("download_id", downloadId).putLong("candidate_version_code", websiteVersion.getVersionCode()).putString("candidate_version_name", websiteVersion.getVersionName()).putString("candidate_release_notes", websiteVersion.getReleaseNotes()).putString("candidate_release_notes_en", websiteVersion.getReleaseNotesEn()).putString("download_filename", fileName).putBoolean("completion_prompt_shown", false).commit()) {
                    throw new IOException("Download record unavailable");
                }

                // The snapshot is queried for a record equal to the one just committed, with its
                // flag false.
                snapshot = downloader.queryStatus(new DownloadRecord(downloadId, websiteVersion, fileName, false));
                return snapshot;
            }
            catch (IOException | RuntimeException e) {
                // Cancel the enqueued download that could not be recorded
                try {
                    // Errors from remove go to ResultKt.createFailure, so the outcome stays retryable.
                    int removed = downloader.manager.remove(downloadId);
                    new Integer(removed);
                }
                catch (Throwable throwable) {
                    ResultKt.createFailure(throwable);
                }
                return UpdateDownloader.retryableOutcome(websiteVersion);
            }
        }
    }
}
