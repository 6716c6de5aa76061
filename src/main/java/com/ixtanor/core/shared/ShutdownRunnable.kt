package com.ixtanor.core.shared

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** The completion callback for [NativeCore.nativeShutdown]; resumes the waiting shutdown coroutine. */
internal class ShutdownRunnable(private val cont: CancellableContinuation<Unit>) : Runnable {
    /**
     * Must run only once, because resuming an already resumed continuation throws.
     */
    override fun run() = cont.resume(Unit)
}
