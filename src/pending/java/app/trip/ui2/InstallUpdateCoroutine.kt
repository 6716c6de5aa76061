package app.trip.ui2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.common.isStillActive
import app.common.resetToFalse
import app.update.UpdateDownloader
import app.update.UpdateInstaller

/**
 * Whatever path is taken, resetToFalse(lifecycleScope) runs in finally, including after an early
 * return or a propagating exception.
 */
class InstallUpdateCoroutine(
    val updater: UpdateDownloader,
    val versionCode: Long,
    val context: Context,
    val allowUnknownSources: Boolean,
    val installState: UpdatePromptState,
    val installLauncher: c.j_2,
    val apkIntentFactory: UpdateInstaller,
    val lifecycleOwner: androidx.lifecycle.O_2,
    val scope: N.b0_2,
    val lifecycleScope: N.b0_2,
) : suspend (I3.B_2) -> Unit {
    override suspend operator fun invoke(coroutineScope: I3.B_2) {
        try {
            val it = updater.downloadUpdate()
            // Stops without a toast once isStillActive reports false after the download.
            if (!isStillActive(lifecycleOwner, scope)) return
            // A null result, or a file not named for this versionCode (for 42,
            // website-update-42.apk is expected), shows the failure toast.
            if (it == null || !it.getName().equals("website-update-$versionCode.apk")) {
                Toast.makeText(context, 2131624857, 1).show()
                return
            }
            // Without install permission, returns silently unless allowUnknownSources. Otherwise
            // it records versionCode and hides the prompt before opening the settings screen.
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                if (!allowUnknownSources) return
                installState.pendingVersionCode.value = versionCode
                installState.setVisible(false)
                installLauncher.H(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())))
                return
            }
            context.startActivity(apkIntentFactory.createInstallIntent(it))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, 2131624857, 1).show()
        } catch (e: SecurityException) {
            Toast.makeText(context, 2131624857, 1).show()
        } finally {
            resetToFalse(lifecycleScope)
        }
    }
}
