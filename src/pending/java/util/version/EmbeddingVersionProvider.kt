/*
 * Reads the vendor API level of the window extensions. It returns 0 when the extension classes are
 * missing or only stubbed, and it logs that case at debug level when the verification mode is LOG.
 */
package util.version

import android.util.Log
import androidx.window.extensions.WindowExtensionsProvider

internal object EmbeddingVersionProvider {
    val TAG = EmbeddingVersionProvider::class.simpleName

    fun getVendorApiLevel(): Int = try {
        WindowExtensionsProvider.getWindowExtensions().vendorApiLevel
    } catch (ignored: NoClassDefFoundError) {
        // No window extensions on this device.
        if (ExtensionSettings.verificationMode == Database.LOG) { Log.d(TAG, "Embedding extension version not found") }
        0
    } catch (ignored: UnsupportedOperationException) {
        // The extensions are only a stub implementation.
        if (ExtensionSettings.verificationMode == Database.LOG) { Log.d(TAG, "Stub Extension") }
        0
    }
}
