/*
 * Implements the native core's platform callbacks on Android, sending HTTP start and cancel to the
 * transport and secure load, store and clear to the session store, each keyed by the caller's
 * handle.
 */
package com.ixtanor.core.shared

import android.util.Log

internal class AndroidPlatformBridge(
    private val transport: HttpTransport,
    private val secure: SecureSessionStore,
) : NativeCore.PlatformBridge {
    override fun nowMs(): Long = System.currentTimeMillis()

    override fun httpStart(
        handle: Long,
        method: String,
        url: String,
        headers: Array<String>,
        body: ByteArray?,
        prevEtag: Int,
    ) {
        // A null body becomes an empty array, so the transport always receives one.
        transport.start(handle, method, url, headers, body ?: ByteArray(0), prevEtag)
    }

    override fun httpCancel(handle: Long) {
        transport.cancel(handle)
    }

    override fun secureLoad(handle: Long, key: String) = secure.load(handle, key)

    override fun secureStore(handle: Long, key: String, value: ByteArray?) =
        secure.store(handle, key, value)

    override fun secureClear(handle: Long, key: String) = secure.clear(handle, key)

    override fun log(level: Int, message: String) {
        // Levels 0, 1 and 2 log as debug, info and warn; any other level logs as error.
        when (level) {
            0 -> Log.d(TAG, message)
            1 -> Log.i(TAG, message)
            2 -> Log.w(TAG, message)
            else -> Log.e(TAG, message)
        }
    }

    companion object {
        private const val TAG = "app_core"
    }
}
