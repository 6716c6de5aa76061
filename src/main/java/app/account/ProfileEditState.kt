/*
 * Holds a Compose-observable profile draft and runs its two async steps: importing avatar bytes
 * and saving through CoreClientApi. The UI writes nicknameState and avatarUrlState. uploadAvatar
 * sets avatarImage and clears the URL, and saveProfile picks its API call by which avatar source
 * is set. The saving and uploading flags block each other. A successful save sets a private flag
 * that turns canSave false and makes later uploads return early.
 */
package app.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpProfile
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

/**
 * Local draft for the account profile editor.
 *
 * A changed avatar is saved either as a URL reference or as imported image bytes;
 * the nickname is only sent when it differs from the initial one.
 */
class ProfileEditState(profile: XpProfile?) {
    private val initialNickname: String = profile?.nickname ?: ""
    private val initialAvatarUrl: String? = profile?.avatarUrl
    val nicknameState: MutableState<String> = mutableStateOf(value = initialNickname)
    val avatarImage: MutableState<Pair<ByteArray, String>?> = mutableStateOf(value = null)
    val avatarUrlState: MutableState<String?> = mutableStateOf(value = null)
    val saving: MutableState<Boolean> = mutableStateOf(value = false)
    val uploading: MutableState<Boolean> = mutableStateOf(value = false)
    private var deleted: Boolean = false
    val errorMessage: MutableState<MeError?> = mutableStateOf(value = null)

    /**
     * Imported bytes always count as a change. A URL counts only when its preset resource id
     * differs from the initial avatar's, so choosing the same preset again is no change.
     */
    fun hasAvatarChanged(): Boolean = avatarImage.value != null || getAvatarUrl() != null && AvatarPresets.resourceId(getAvatarUrl()) != AvatarPresets.resourceId(initialAvatarUrl)

    fun isSaving(): Boolean = this.saving.value

    /**
     * getNickname falls back to the initial nickname when the trimmed input is empty, so clearing
     * the field alone never enables saving; the 1..20 length check applies to the trimmed value.
     */
    fun canSave(): Boolean = !isSaving() && !isUploading() && !deleted &&
                    (getNickname() != initialNickname || hasAvatarChanged()) &&
                    getNickname().length in 1..20

    fun getAvatarUrl(): String? = this.avatarUrlState.value

    fun getNickname(): String = this.nicknameState.value.trim().ifEmpty { initialNickname }

    fun isUploading(): Boolean = this.uploading.value

    suspend fun uploadAvatar(step: suspend () -> Pair<ByteArray, String>?) {
        if (isSaving() || deleted || isUploading()) return
        this.uploading.value = true
        try {
            val imported = step()
            // If the coroutine was cancelled during the import, this throws before any state is
            // written; finally still clears uploading.
            currentCoroutineContext().ensureActive()
            if (imported == null || isSaving() || deleted) return
            val (data, mime) = imported
            this.avatarImage.value = Pair(data, mime)
            // Clearing the URL makes the bytes the avatar source that saveProfile will send.
            this.avatarUrlState.value = null
        } finally {
            this.uploading.value = false
        }
    }

    @Throws(CoreException::class)
    suspend fun saveProfile(api: CoreClientApi): XpProfile {
        check(canSave()) { "profile draft is not ready to save" }
        saving.value = true
        try {
            val avatarUrl = getAvatarUrl()
            // The reference call is used only for a URL that differs from the initial preset.
            // Otherwise the byte path sends avatarImage, which may be null when only the nickname
            // changed.
            val profile = if (avatarUrl != null && hasAvatarChanged()) {
                val nicknameForUpdate = if (getNickname() != initialNickname) getNickname() else null
                api.profileUpdateAvatarReference(nickname = nicknameForUpdate, avatarUrl = checkNotNull(getAvatarUrl()))
            } else {
                val nicknameForUpdate = if (getNickname() != initialNickname) getNickname() else null
                val image = avatarImage.value
                api.profileUpdate(nickname = nicknameForUpdate, image = image?.first, mime = image?.second)
            }
            errorMessage.value = null
            // Marks the draft as used, so canSave stays false afterwards.
            deleted = true
            return profile
        } catch (e: CoreException) {
            errorMessage.value = MeError(
                R.string.travel_agent_account_update_failed,
                e.displayMessage,
            )
            throw e
        } catch (e: Exception) {
            // Cancellation leaves errorMessage as it was; other non-core exceptions get a message
            // with no detail.
            if (e !is CancellationException) {
                errorMessage.value = MeError(
                    R.string.travel_agent_account_update_failed,
                    null,
                )
            }
            throw e
        } finally {
            saving.value = false
        }
    }
}
