/*
 * Shows a poster in a dialog: PosterPreviewLoader renders a preview bitmap from the XpPoster into
 * Compose state, and that image can be saved as a PNG to the device's pictures or sent to WeChat.
 * Sharing goes through the shell bridge's ConsentManager: an unaccepted disclosure opens
 * ConsentPromptDialog, and accepting records consent and retries the share. startWechatShare
 * cancels any earlier share job before launching a new one, while savePosterToGallery writes the
 * file on the IO dispatcher.
 */
package app.poster

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.bridge.ConsentManager
import app.bridge.InstallState
import app.bridge.WechatDisclosure
import app.shell.LocalShellBridge
import app.ui.zalvera.ConsentPromptDialog
import com.ixtanor.core.shared.XpPoster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The trip poster: built by the view model with the trip's share link, drawn here (its QR code holds
 * that link), saved to the gallery or shared to WeChat as an image.
 */
@Composable
fun PosterDialog(
    poster: XpPoster?,
    loading: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    title: String,
    message: String,
    actionLabel: String,
) {
    val context = LocalContext.current
    val runtime = LocalShellBridge.current
    val scope = rememberCoroutineScope()
    // Both are keyed on poster, so a new poster clears the old preview and render error before the
    // loader runs again.
    val bitmap = remember(poster) { mutableStateOf<Bitmap?>(null) }
    val renderError = remember(poster) { mutableStateOf<Int?>(null) }
    LaunchedEffect(poster) {
        // The loader is given the language code of the first locale in the configuration, along
        // with the bitmap and renderError states.
        PosterPreviewLoader(poster, null, context, context.resources.configuration.locales[0].language, bitmap, renderError).load()
    }
    // Holds a string resource id shown under the preview, set by a save, by a share or by a share
    // that is unavailable.
    val status = remember { mutableStateOf<Int?>(null) }
    val sharing = remember { mutableStateOf(false) }
    val shareJob = remember { mutableStateOf<Job?>(null) }
    val prompt = remember { mutableStateOf<WechatDisclosure?>(null) }
    val image = bitmap.value

    // WeChat first needs its SDK terms accepted; without the app (or the SDK) the share is unavailable.
    fun share(shown: Bitmap) {
        when {
            runtime == null -> status.value = R.string.place_share_unavailable
            // Without consent, a disclosure opens the prompt; when there is none to show, the
            // share counts as unavailable.
            runtime.isNotConsented() -> runtime.disclosure()?.let { prompt.value = it } ?: run { status.value = R.string.place_share_unavailable }
            runtime.installState() != InstallState.INSTALLED -> status.value = R.string.place_share_unavailable
            else -> startWechatShare(runtime.generationProvider(), runtime, sharing, status, shareJob, scope, shown)
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, modifier = Modifier.semantics(properties = ButtonSemantics.instance)) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(message, style = MaterialTheme.typography.bodyMedium)
                // The caller's error wins over a render error, which wins over the image; with no
                // poster and not loading, nothing shows here.
                when {
                    error != null -> Text(error, Modifier.testTag("poster.error"))
                    renderError.value != null -> Text(stringResource(renderError.value!!), Modifier.testTag("poster.error"))
                    image != null -> Image(
                        image.asImageBitmap(),
                        contentDescription = title,
                        modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState()).testTag("poster.image"),
                    )
                    loading || poster != null -> CircularProgressIndicator()
                }
                status.value?.let { Text(stringResource(it), Modifier.testTag("poster.status")) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
                    Button(
                        onClick = {
                            scope.launch {
                                // The save button is enabled only while image is non-null; success
                                // sets poster_saved and any exception from the save sets
                                // poster_save_failed.
                                status.value = runCatching { savePosterToGallery(context, image!!) }
                                    .fold({ R.string.poster_saved }, { R.string.poster_save_failed })
                            }
                        },
                        enabled = image != null,
                        modifier = Modifier.testTag("poster.save"),
                    ) { ButtonContent.primaryTextButton() }
                    // Disabled while a share runs, since startWechatShare sets sharing to true.
                    Button(
                        onClick = { share(image!!) },
                        enabled = image != null && !sharing.value,
                        modifier = Modifier.testTag("poster.share"),
                    ) { Text(actionLabel) }
                }
            }
        }
    }

    val disclosure = prompt.value
    // Dismissing only closes the prompt; accepting closes it, records the disclosure's generation,
    // user id and version, then retries the share with the current image if there is one.
    if (disclosure != null) {
        ConsentPromptDialog(
            disclosure,
            { prompt.value = null },
            {
                prompt.value = null
                runtime?.recordConsent(disclosure.generation, disclosure.userId, disclosure.version)
                image?.let(::share)
            },
        )
    }
}

/** Sends [bitmap] to WeChat as an image; [loadingState] holds while it runs, [statusState] gets its outcome. */
fun startWechatShare(
    generation: Long,
    runtime: ConsentManager,
    loadingState: MutableState<Boolean>,
    statusState: MutableState<Int?>,
    jobState: MutableState<Job?>,
    scope: CoroutineScope,
    bitmap: Bitmap,
) {
    // A share still running is cancelled first, so only the newest job remains.
    jobState.value?.cancel()
    loadingState.value = true
    statusState.value = null
    // The job is kept so the next call can cancel it; BitmapLoadAction is handed the status and
    // loading states along with the coroutine scope.
    jobState.value = scope.launch { BitmapLoadAction(runtime, bitmap, generation, statusState, loadingState)(this) }
}

fun resetLoading(loadingState: MutableState<Boolean>) {
    loadingState.value = false
}

/** Writes [bitmap] as a PNG into the pictures the gallery lists; the new item's uri. */
suspend fun savePosterToGallery(context: Context, bitmap: Bitmap): Uri = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        // Named by the current time in milliseconds.
        put(MediaStore.Images.Media.DISPLAY_NAME, "poster-${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // From API 29 the file goes under Pictures and stays pending, hidden from other apps,
        // until the write has finished.
        if (Build.VERSION.SDK_INT >= 29) {
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
    }
    // A null uri from insert throws IllegalArgumentException, which the save button's handler
    // turns into the failure status.
    val uri = requireNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
    try {
        // A false result from compress fails check; on any failure the new row is deleted so no
        // empty image is left, and the error is rethrown.
        requireNotNull(resolver.openOutputStream(uri)).use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
    } catch (error: Exception) {
        resolver.delete(uri, null, null)
        throw error
    }
    // Clearing IS_PENDING makes the finished image visible.
    if (Build.VERSION.SDK_INT >= 29) resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
    uri
}
