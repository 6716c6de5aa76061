package app.ledger.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import app.trip.ui2.InstallUpdateCoroutine
import app.trip.ui2.TripPanelState
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The update prompt's helpers on the shell's side: when it may act, and starting an install. */
object LedgerUiHelpers {
    /** True while [lifecycle] is resumed and [enabled] holds true. */
    @JvmStatic
    fun isResumedAndEnabled(lifecycle: Lifecycle, enabled: MutableState<*>): Boolean =
        lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && enabled.value == true

    /**
     * Installs [versionCode] unless an install is already running ([busy]): the checked APK goes to
     * the package installer, or first to the unknown-sources settings when [allowUnknownSources].
     * [active] must still hold once the APK is at hand.
     */
    @JvmStatic
    fun startDownloadIfIdle(
        panel: TripPanelState,
        scope: CoroutineScope,
        lifecycle: Lifecycle,
        enabled: MutableState<Boolean>,
        busy: MutableState<Boolean>,
        active: MutableState<Boolean>,
        coordinator: ExpenseViewModel,
        context: Context,
        launcher: ActivityResultLauncher<Intent>,
        installer: UpdateInstaller,
        versionCode: Long,
        allowUnknownSources: Boolean,
    ) {
        if (busy.value) return
        busy.value = true
        scope.launch(block = InstallUpdateCoroutine(coordinator, versionCode, context, allowUnknownSources, panel, launcher, installer, lifecycle, active, busy))
    }

    /** Installs the version that waited for the unknown-sources permission, once installs are allowed. */
    @JvmStatic
    fun checkInstallPermission(
        panel: TripPanelState,
        context: Context,
        lifecycle: Lifecycle,
        enabled: MutableState<Boolean>,
        busy: MutableState<Boolean>,
        scope: CoroutineScope,
        active: MutableState<Boolean>,
        coordinator: ExpenseViewModel,
        launcher: ActivityResultLauncher<Intent>,
        installer: UpdateInstaller,
    ) {
        val pending = panel.pendingState.value ?: return
        if (!context.packageManager.canRequestPackageInstalls()) return
        panel.pendingState.value = null
        startDownloadIfIdle(panel, scope, lifecycle, enabled, busy, active, coordinator, context, launcher, installer, pending, false)
    }
}
