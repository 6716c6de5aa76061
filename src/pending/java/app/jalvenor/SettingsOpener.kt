package app.jalvenor

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Kind selects the action: app settings, recorder, version code, otherwise an image loader.
 */
internal class SettingsOpener(private val kind: Int, private val context: Context) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()))
                context.startActivity(intent)
                return Unit
            }
            1, 2 -> return VoiceRecorder(context)
            // getLongVersionCode needs API level 28 or higher.
            3, 4 -> return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode()
        }
        return TripUiUtils.createImageLoader(context)
    }
}
