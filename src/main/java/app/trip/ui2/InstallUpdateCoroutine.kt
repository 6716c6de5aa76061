/*
 * Runs as a coroutine body that installs a downloaded update. It gets the file from updater and
 * stops quietly if isStillActive reports false. It then checks the file name against versionCode.
 * If the app may install packages, it starts the intent built by apkIntentFactory. Otherwise it
 * records versionCode in installState, hides the panel and opens the unknown-sources settings
 * through installLauncher. A failed check or a caught exception shows a toast.
 */
package app.trip.ui2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import app.common.isStillActive
import app.common.resetToFalse
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import kotlinx.coroutines.CoroutineScope

class InstallUpdateCoroutine(
    val updater: ExpenseViewModel,
    val versionCode: Long,
    val context: Context,
    val allowUnknownSources: Boolean,
    val installState: TripPanelState,
    val installLauncher: ActivityResultLauncher<Intent>,
    val apkIntentFactory: UpdateInstaller,
    val lifecycleOwner: Lifecycle,
    val scope: MutableState<Boolean>,
    val lifecycleScope: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        try {
            val it = updater.installUpdate()
            if (!isStillActive(lifecycleOwner, scope)) return
            // For versionCode 42, only a file named "website-update-42.apk" passes. A null result
            // or any other name shows the toast and stops.
            if (it == null || !it.getName().equals("website-update-$versionCode.apk")) {
                Toast.makeText(context, 2131624857, 1).show()
                return
            }
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                // When allowUnknownSources is false, this returns without a toast and without
                // opening settings.
                if (!allowUnknownSources) return
                installState.pendingState.value = versionCode
                installState.setVisible(false)
                installLauncher.launch(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())))
                return
            }
            context.startActivity(apkIntentFactory.createInstallIntent(it))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, 2131624857, 1).show()
        } catch (e: SecurityException) {
            Toast.makeText(context, 2131624857, 1).show()
        } finally {
            // Runs on every exit, including the early returns and the caught exceptions, so
            // lifecycleScope is reset even when nothing gets installed.
            resetToFalse(lifecycleScope)
        }
    }
}
