/*
 * Runs an avatar import for a Uri through ProfileEditState.uploadAvatar, so the draft's busy flags
 * and early returns govern the import.
 */
package app.account

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

class UploadAvatarTask(
    private val state: ProfileEditState,
    private val context: Context,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        state.uploadAvatar(AvatarImportCoroutine(context, uri)::run)
    }
}
