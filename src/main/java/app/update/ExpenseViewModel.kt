package app.update

import android.content.SharedPreferences
import com.ixtanor.core.shared.NetworkState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** No update is on offer: none found yet, or its prompt was dismissed. */
object Idle : UpdateState

/**
 * The website update coordinator (one for the app, built by ServiceProvider id 0): checks the
 * version feed through [checker], downloads a newer APK through [downloader], has [installer] copy
 * and check it, and publishes what it reached in [state] and one-time [events] for the prompt.
 */
class ExpenseViewModel(
    private val checker: UpdateChecker,
    private val installedVersion: () -> Any?,
    private val prefs: SharedPreferences,
    val scope: CoroutineScope,
    private val downloader: UpdateDownloader,
    private val installer: UpdateInstaller,
) {
    /** Held by writers of [state] outside the coordinator, such as the prompt's dismiss. */
    val lock = Any()
    val state = MutableStateFlow<UpdateState>(Idle)
    val events = MutableSharedFlow<UpdateEvent>(extraBufferCapacity = 8)

    /** Set by the first caller that starts [watchConnectivity]. */
    val started = AtomicBoolean(false)
    private val mutex = Mutex()
    private val loaded = CompletableDeferred<Unit>()

    init {
        scope.launch {
            cleanupUpdate()
            loaded.complete(Unit)
        }
    }

    private fun installed(): Long = installedVersion() as Long

    /** Returns once the stored download, if any, has been looked at. */
    suspend fun awaitInitialLoad() = loaded.await()

    /**
     * Checks the feed at once when the network is usable; while it is unavailable nothing is
     * fetched, and each time it comes back the feed is checked again.
     */
    suspend fun watchConnectivity() {
        checker.networkSnapshots.map { it.state != NetworkState.UNAVAILABLE }.distinctUntilChanged()
            .collect { usable -> if (usable) ConnectivityWaiter(this)() }
    }

    /** Checks the feed; a manual check ([automatic] false) gets its result back as [ManualFeedback]. */
    suspend fun refresh(automatic: Boolean = false) {
        val feedback = checkUpdate(automatic)
        if (!automatic && feedback != null) events.emit(ManualFeedback(feedback))
    }

    /**
     * Offers the feed's version when it is newer than the installed app, unless a download of it
     * is under way or done. An automatic check offers each version once. Returns the feedback of a
     * check that offers nothing.
     */
    suspend fun checkUpdate(automatic: Boolean): CheckResult? = mutex.withLock {
        val version = checker.fetchLatestVersion() ?: return CheckResult.Failed
        if (version.versionCode <= installed()) return CheckResult.NoNewVersion
        if (automatic && version.versionCode <= prefs.getLong("last_automatic_prompted_version_code", 0L)) return null
        synchronized(lock) {
            val current = state.value
            if (current !is Downloading && current !is Downloaded) state.value = AvailableVersion(version, automatic)
        }
        if (automatic) prefs.edit().putLong("last_automatic_prompted_version_code", version.versionCode).apply()
        null
    }

    /** Downloads the version on offer (again, after a failure). */
    suspend fun scheduleUpdate() {
        mutex.withLock {
            val version = when (val current = state.value) {
                is AvailableVersion -> current.version
                is RetryableFailure -> current.version
                else -> return
            }
            releaseUpdate(downloader.startDownload(version))
        }
    }

    /**
     * Publishes what a download reached. A finished one is copied and checked first; one that
     * fails the check has been removed and is published as a failure.
     */
    suspend fun releaseUpdate(snapshot: DownloadSnapshot?) {
        state.value = when ((snapshot ?: return).status) {
            DownloadStatus.Downloading -> Downloading(snapshot.version, snapshot.bytesDownloaded, snapshot.totalBytes)
            DownloadStatus.Downloaded ->
                if (installer.fetchUpdateCoroutine(snapshot.version) != null) Downloaded(snapshot.version, true)
                else RetryableFailure(snapshot.version)
            DownloadStatus.RetryableFailure -> RetryableFailure(snapshot.version)
        }
    }

    /**
     * A download the system reports finished: only the stored one counts. A checked APK is handed
     * on for installation at once.
     */
    suspend fun retryUpdate(downloadId: Long) {
        mutex.withLock {
            releaseUpdate(downloader.matchDownload(downloadId) ?: return)
            (state.value as? Downloaded)?.let { events.emit(InstallRequested(it.version)) }
        }
    }

    /** Publishes the stored download's progress or result. */
    suspend fun verifyUpdate() = mutex.withLock { releaseUpdate(downloader.findActiveDownload()) }

    /** The checked APK of the finished download, or null when there is none or it fails the check. */
    suspend fun installUpdate(): File? = mutex.withLock {
        val snapshot = downloader.findActiveDownload()?.takeIf { it.status == DownloadStatus.Downloaded } ?: return null
        try {
            installer.resolveUpdateFile(snapshot.version)
        } catch (_: IllegalStateException) {
            null
        }
    }

    /** Drops updates that are not newer than the installed app, then restores the stored download's state. */
    suspend fun cleanupUpdate() {
        mutex.withLock { withContext(Dispatchers.IO) { downloader.cleanupOldUpdates(installed()) } }
        verifyUpdate()
    }
}
