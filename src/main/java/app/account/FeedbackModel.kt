/*
 * Holds a feedback draft as Compose state and sends it through the core client. Images enter
 * through loadImages, which passes each one to addImage for the count and size checks. Any change
 * to the images calls reset, which drops the submission id. Status moves from EDITING to
 * SUBMITTING, then to SUBMITTED or FAILED; a cancelled submit returns to EDITING.
 */
package app.account

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.FeedbackImage
import com.ixtanor.core.shared.FeedbackPurpose
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Owns submission state and image limits. Compose only observes it;
 * failures never clear the user's draft and retries after a failure keep the same idempotency key.
 */
@Stable
class FeedbackModel(
    private val client: CoreClientApi,
    private val hideContact: Boolean,
) {
    /**
     * Created on the first submit, sent as screenHint, and kept until reset clears it.
     */
    private var submitId: String? = null
    private var active = false
    var message by mutableStateOf("")
    var images by mutableStateOf(emptyList<FeedbackImage>())
    var contact by mutableStateOf("")
    var status by mutableStateOf(SubmitStatus.EDITING)
    var pickerOpen by mutableStateOf(false)
    var imageError by mutableStateOf<MeError?>(null)
    var imagesLoading by mutableStateOf(false)
        private set
    var submitError by mutableStateOf<MeError?>(null)
    val isSubmitting get() = status == SubmitStatus.SUBMITTING
    val isSubmitted get() = status == SubmitStatus.SUBMITTED
    /**
     * The message must hold non-whitespace text, so "   " cannot be sent.
     */
    val canSubmit get() = message.trim().isNotEmpty() && !imagesLoading && !isSubmitting && !isSubmitted

    /**
     * Status and submitError are left alone while a send is in flight, so the in-flight request's
     * outcome is not overwritten.
     */
    fun reset() {
        submitId = null
        imageError = null
        if (!isSubmitting) {
            status = SubmitStatus.EDITING
            submitError = null
        }
    }

    suspend fun submit() {
        if (!canSubmit) return
        val id = submitId ?: UUID.randomUUID().toString().also { submitId = it }
        status = SubmitStatus.SUBMITTING
        try {
            // The details are the trimmed message cut to 3964 characters plus a fixed context
            // suffix. The contact is sent as null when it is blank or hideContact is true.
            client.submitFeedback(
                purpose = FeedbackPurpose.GENERAL,
                details = message.trim().take(3964) + "\n\n[entry-context]\nsource=android_app",
                content = Locale.getDefault().language,
                contact = contact.trim().ifEmpty { null }.takeUnless { hideContact },
                images = images,
                screenHint = id,
            )
            status = SubmitStatus.SUBMITTED; submitError = null
        } catch (error: CoreException) {
            status = SubmitStatus.FAILED; submitError = MeError(R.string.feedback_submit_failed, error.displayMessage)
        } catch (error: Exception) {
            // Cancellation is rethrown so the coroutine really stops; the status returns to
            // EDITING so the draft can be sent again.
            if (error is CancellationException) { status = SubmitStatus.EDITING; throw error }
            status = SubmitStatus.FAILED; submitError = MeError(R.string.feedback_submit_failed, null)
        }
    }

    suspend fun loadImages(load: suspend () -> List<FeedbackImage>) {
        // Ignores overlapping loads and any changes once a send has started or finished.
        if (imagesLoading || isSubmitting || isSubmitted) return
        imagesLoading = true
        try {
            val loaded = load()
            // If the caller was cancelled during load, the results are dropped; the finally block
            // still clears the loading flag.
            coroutineContext.ensureActive()
            imageError = null
            loaded.forEach { addImage(it.data, it.mime.orEmpty(), it.filename.orEmpty()) }
        } finally { imagesLoading = false }
    }

    private fun addImage(data: ByteArray, mime: String, name: String) {
        if (isSubmitting || isSubmitted) return
        // Allows at most 3 images, each up to 5,242,880 bytes. A rejected image does not stop the
        // batch: with 2 already attached, loading 4 adds one and sets the count error.
        if (images.size >= 3) { imageError = MeError(R.string.feedback_error_image_count, null); return }
        if (data.size > 5 * 1024 * 1024) { imageError = MeError(R.string.feedback_error_image_size, null); return }
        // Changing the attachments starts a new submission identity and clears stale errors,
        // but keeps an image error raised earlier in the same batch.
        val batchError = imageError
        images = images + FeedbackImage(data, mime, name); reset()
        imageError = batchError
    }
}
