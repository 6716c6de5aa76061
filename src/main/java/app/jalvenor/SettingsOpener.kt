package app.jalvenor

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Kind selects the action: app settings, recorder, version code, otherwise an image loader.
 */
internal class SettingsOpener(private val context: Context, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()))
                context.startActivity(intent)
                return Unit
            }
            // getLongVersionCode needs API level 28 or higher.
            3, 4 -> return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode()
        }
        // Kinds 1 and 2 (the voice recorder) and the image loader are in SettingsOpener.2.kt (src/pending).
        return null
    }
}
