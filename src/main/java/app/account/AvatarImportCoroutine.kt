/*
 * Runs the TokenFailureState block for the given context and URI on the IO dispatcher and returns
 * its result.
 */
package app.account

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AvatarImportCoroutine(
    private val context: Context,
    private val uri: Uri,
) {
    suspend fun run(): Pair<ByteArray, String>? = withContext(Dispatchers.IO, TokenFailureState(context, uri))
}
