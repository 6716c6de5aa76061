/*
 * A coroutine job that releases the recorder held in the shared reference; when the reference
 * holds null, it does nothing and returns null.
 */
package app.jalvenor

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class ReleaseRecorderJob(
    private val recorderRef: Ref.ObjectRef<VoiceRecorder?>,
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        recorderRef.element?.releaseRecorder()
}
