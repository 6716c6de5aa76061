/*
 * Saves the edited profile through the API and hands the result to the callback; a failure is
 * swallowed and the callback is not called.
 */
package app.account

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpProfile

class ProfileFetchCoroutine(
    private val callback: (XpProfile) -> Unit,
    private val store: ProfileEditState,
    private val api: CoreClientApi,
) {
    suspend fun run() {
        runCatching { store.saveProfile(api) }.onSuccess { callback(it) }
    }
}
