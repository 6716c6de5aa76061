/*
 * Renders the poster on Dispatchers.Default and stores either the bitmap or an error string id in
 * Compose state; a null poster changes nothing.
 */
package app.poster

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpPoster
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PosterPreviewLoader(
    private val poster: XpPoster?,
    private val qrData: String?,
    private val context: Context,
    private val language: String,
    private val bitmap: MutableState<Bitmap?>,
    private val error: MutableState<Int?>
) {
    suspend fun load() {
        val poster = poster ?: return
        error.value = null
        try {
            val loaded = withContext(Dispatchers.Default) { JalvenorPosterBuilder(poster, qrData, context, language).build() }
            bitmap.value = loaded
        } catch(error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Only the message POSTER_TOO_LONG gets its own text; all other failures share the
            // generic one, and the previous bitmap stays.
            this.error.value = if (error.message == "POSTER_TOO_LONG") R.string.route_poster_too_long else R.string.route_poster_render_failed
        }
    }
}
