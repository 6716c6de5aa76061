package app.jalvenor

import android.content.Context
import android.content.Intent
import android.net.Uri
import coil.imageLoader

/**
 * Kind selects the action: app settings, recorder, version code, otherwise the app's image loader.
 */
internal class SettingsOpener(private val context: Context, private val kind: Int) : Function0<Any?> {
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
        // The image loader: the app's own (TravelAgentApp.newImageLoader).
        return context.imageLoader
    }
}
