/*
 * Asks for microphone permission from a coroutine. It returns true at once if the permission is
 * already granted. Otherwise it publishes a fresh deferred in draftState, launches the permission
 * request and suspends until something completes that deferred.
 */
package app.jalvenor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CompletableDeferred

/**
 * AudioPermissionRequest
 * Request RECORD_AUDIO permission.
 */
suspend fun requestAudioPermission(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    draftState: MutableState<CompletableDeferred<Boolean>?>,
): Boolean {
    val current = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.RECORD_AUDIO,
    )
    if (current == PackageManager.PERMISSION_GRANTED) return true
    val deferred = CompletableDeferred<Boolean>()
    draftState.value = deferred
    launcher.launch(Manifest.permission.RECORD_AUDIO)
    return try {
        deferred.await()
    } finally {
        // Clears the state only if it still holds this call's deferred, so a newer request that
        // replaced it is left alone; this also runs on cancellation.
        if (draftState.value === deferred) draftState.value = null
    }
}
