/*
 * Builds Coil cache keys from Uri data: android.resource URIs also carry the current night-mode
 * bits, so light and dark renderings of one resource never share an entry.
 */
package app.imagekey

import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri
import coil.key.Keyer
import coil.request.Options

class UriCacheKeyer : Keyer<Any> {

    override fun key(data: Any, options: Options): String {
        val uri = data as Uri
        return when (uri.scheme) {
            ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                // Include the uri and the night mode value in the cache key.
                val nightMode = options.context.resources.configuration.uiMode and
                    // With night mode on, the masked value is UI_MODE_NIGHT_YES (32), so keys end
                    // in "-32"; other schemes ignore the configuration.
                    Configuration.UI_MODE_NIGHT_MASK
                "$uri-$nightMode"
            }
            else -> uri.toString()
        }
    }
}
