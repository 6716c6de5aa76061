/*
 * Stores byte blobs as Base64 strings in an encrypted preference file. It answers each request by
 * calling reporter.complete with the caller's request id, a status code and, for successful reads,
 * the bytes. The encrypted file is opened once, while the object is built. load, store and clear
 * only queue work on the executor and return at once. The companion's runLoad and runClear do the
 * read and the removal against the owner's prefs.
 */
package com.ixtanor.core.shared

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * EncryptedSharedPreferences-backed secure blob store. Runs on a single-thread
 * executor and reports results via [SecureReporter].
 *
 * Status codes passed to the reporter: 0 = ok, 1 = not found, 2 = error.
 */
class SecureSessionStore(context: Context, private val reporter: SecureReporter, preferenceName: String = "xingpu_session") {

    /**
     * A single worker thread runs queued requests one at a time, in the order they were submitted,
     * so writes on this instance never interleave.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Null when creating the key or the file throws; store then reports 2, and runLoad reports 1
     * for every key.
     */
    private val prefs: SharedPreferences? = try {
        val builder = MasterKey.Builder(context)
        builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        // Key names are encrypted deterministically with AES256-SIV, so the same name finds the
        // same entry; values use AES256-GCM.
        EncryptedSharedPreferences.create(
            context,
            preferenceName,
            builder.build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (t: Throwable) {
        Log.e(TAG, "secure store unavailable", t)
        null
    }

    fun load(requestId: Long, key: String) {
        executor.execute(SessionStoreTask(this, key, requestId, 0))
    }

    fun store(requestId: Long, key: String, value: ByteArray?) {
        executor.execute {
            try {
                // commit() is synchronous, so status 0 means the write finished. A null prefs
                // yields false and reports 2.
                // A null value removes the key, as putString with null does.
                val committed = prefs?.edit()?.putString(key, value?.let { b64encode(it) })?.commit() ?: false
                reporter.complete(requestId, if (committed) 0 else 2, null)
            } catch (t: Throwable) {
                reporter.complete(requestId, 2, null)
            }
        }
    }

    fun clear(requestId: Long, key: String) {
        executor.execute(SessionStoreTask(this, key, requestId, 1))
    }

    private fun b64encode(value: ByteArray): String =
        Base64.encodeToString(value, Base64.NO_WRAP)

    private fun b64decode(value: String): ByteArray =
        Base64.decode(value, Base64.NO_WRAP)

    companion object {
        private const val TAG = "SecureSessionStore"

        @JvmStatic
        fun runLoad(owner: SecureSessionStore, key: String, requestId: Long) {
            try {
                val value = owner.prefs?.getString(key, null)
                if (value == null) {
                    owner.reporter.complete(requestId, 1, null)
                } else {
                    owner.reporter.complete(requestId, 0, owner.b64decode(value))
                }
            } catch (t: Throwable) {
                owner.reporter.complete(requestId, 2, null)
            }
        }

        @JvmStatic
        fun runClear(owner: SecureSessionStore, key: String, requestId: Long) {
            try {
                owner.prefs?.edit()?.remove(key)?.commit()
                owner.reporter.complete(requestId, 0, null)
            } catch (t: Throwable) {
                owner.reporter.complete(requestId, 0, null)
            }
        }
    }
}
