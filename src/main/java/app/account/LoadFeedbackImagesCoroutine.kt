package app.account

import android.content.Context
import android.net.Uri
import com.ixtanor.core.shared.FeedbackImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Adds the picked images to the feedback draft: each is read off the main thread (one that can't
 * be read is left out) and handed to FeedbackModel.loadImages, which applies the count and size
 * limits.
 */
class LoadFeedbackImagesCoroutine(
    private val model: FeedbackModel,
    private val context: Context,
    private val uris: List<Uri>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.loadImages {
            withContext(Dispatchers.IO) {
                uris.mapNotNull { uri ->
                    TokenFailureState(context, uri).invoke(this)?.let { (data, mime) -> FeedbackImage(data, mime, uri.lastPathSegment) }
                }
            }
        }
    }
}
