package com.ixtanor.core.shared

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Submits a native operation and suspends until its terminal result is delivered.
 *
 * Cancelling the coroutine asks the core to cancel the operation through [cancel]. The operation
 * handle is handed to [release] once the terminal result has arrived. If [submit] returns `0`, the
 * submission was rejected and a `SUBMIT_REJECTED` error result is delivered instead.
 *
 * [onTerminal] runs synchronously inside the terminal callback before the coroutine resumes; a throw
 * from it is contained and the result is delivered regardless.
 */
internal suspend fun awaitNativeOperation(
    submit: (NativeCore.ResultCallback) -> Long,
    cancel: (Long) -> Unit,
    release: (Long) -> Unit,
    onTerminal: (NativeResult) -> Unit = {},
): NativeResult = suspendCancellableCoroutine { cont ->
    val resultLock = Any()
    // A value of 0 means the handle is not known yet or has already been released.
    var opRef = 0L
    var terminal = false
    var cancelled = false

    // Cancellation is forwarded to the core only while the operation is still pending; a
    // cancellation that arrives during submission is forwarded once the handle is known.
    cont.invokeOnCancellation {
        synchronized(resultLock) {
            cancelled = true
            if (!terminal && opRef != 0L) cancel(opRef)
        }
    }

    // The callback may run before submit returns, possibly on another thread.
    val started = submit { result ->
        val shouldRelease = synchronized(resultLock) {
            if (terminal) false else {
                terminal = true
                if (opRef != 0L) {
                    release(opRef)
                    opRef = 0L
                }
                true
            }
        }
        // onTerminal and resume run outside the lock, so neither can block cancellation.
        if (shouldRelease) {
            // A failing onTerminal must not keep the result from being delivered.
            runCatching { onTerminal(result) }
            cont.resume(result)
        }
    }

    if (started != 0L) {
        // The terminal result may already have arrived; then the handle is released here.
        // Otherwise it is kept for the callback, and a pending cancellation is forwarded.
        synchronized(resultLock) {
            if (terminal) {
                release(started)
            } else {
                opRef = started
                if (cancelled) cancel(started)
            }
        }
    } else {
        // The terminal check keeps a late callback and this path from both resuming.
        val shouldResume = synchronized(resultLock) {
            if (terminal) false else {
                terminal = true
                true
            }
        }
        if (shouldResume) {
            cont.resume(
                NativeResult().apply {
                    // Kind 1 with an error is the shape sessionInvalidatedBy treats as a failure.
                    kind = 1
                    error = CoreErrorInfo().apply {
                        category = CoreErrorCategory.INTERNAL.code
                        stableCode = "SUBMIT_REJECTED"
                    }
                },
            )
        }
    }
}

/** Whether an operation of [kind] that ended with [result] invalidates the current session. */
internal fun sessionInvalidatedBy(kind: Int, result: NativeResult): Boolean =
    when (kind) {
        // These kinds invalidate on any result, kind 6 never does, and other kinds only on
        // AUTH_NEEDS_LOGIN.
        1, 2, 3, 4, 5, 47, 58, 59, 63, 65, 66 -> true
        6 -> false
        else -> result.kind == 1 && result.error?.category == CoreErrorCategory.AUTH_NEEDS_LOGIN.code
    }
