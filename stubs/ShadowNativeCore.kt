package stubs

import com.ixtanor.core.shared.NativeCore
import com.ixtanor.core.shared.NativeResult
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the native library libxingpu_jni behind NativeCore (NativeCore.kt stays as it is).
 * A Robolectric shadow, registered for every run and test in src/test/resources/robolectric.properties.
 * Each nativeCreate opens a [StandInCore] over the data root it is given; every op is answered on
 * the caller's thread before nativeSubmit returns (the contract allows a result before the return),
 * so no background thread has to wait for Robolectric's main looper. The stand-in sends no HTTP
 * request of its own, so nativeHttpComplete only drops replies to requests it never made;
 * nativeSecureComplete hands the secure store's answers back to it (StandInSecure.kt).
 * NativeCoreClient fills nativeCreate's slots with its config: the api and share origins come in the
 * second and third slots, the language (`lang`) in the last.
 */
@Implements(className = "com.ixtanor.core.shared.NativeCore", isInAndroidSdk = false)
internal class ShadowNativeCore {
    companion object {
        private val cores = ConcurrentHashMap<Long, StandInCore>()
        private val nextHandle = AtomicLong(1)
        private val nextOp = AtomicLong(1)

        @JvmStatic
        @Implementation
        fun nativeCreate(
            dataRoot: String?,
            apiOrigin: String?,
            shareOrigin: String?,
            appIdentifier: String?,
            appVersion: String?,
            debug: Boolean,
            platform: Int,
            bridge: NativeCore.PlatformBridge?,
            buildCommit: String?,
            lang: String?,
        ): Long {
            // Like the real core, creation fails (handle 0) without a usable data root.
            val root = dataRoot?.let(::File)?.takeIf { it.isAbsolute } ?: return 0L
            if (!root.isDirectory && !root.mkdirs()) return 0L
            val handle = nextHandle.getAndIncrement()
            cores[handle] = StandInCore(root, bridge, apiOrigin.orEmpty(), shareOrigin?.takeIf { it.isNotEmpty() } ?: apiOrigin.orEmpty(), lang.orEmpty())
            return handle
        }

        @JvmStatic
        @Implementation
        fun nativeShutdown(handle: Long, onDone: Runnable?) {
            cores.remove(handle)
            onDone?.run()
        }

        /** Ops finish inside nativeSubmit, so there is nothing left to free. */
        @JvmStatic
        @Implementation
        fun nativeOpRelease(handle: Long) {
        }

        /** Ops finish inside nativeSubmit, so a cancel always comes after the terminal result. */
        @JvmStatic
        @Implementation
        fun nativeCancel(opId: Long) {
        }

        @JvmStatic
        @Implementation
        fun nativeSubmit(handle: Long, kind: Int, args: NativeCore.SubmitArgs?, callback: NativeCore.ResultCallback?): Long {
            val core = cores[handle] ?: return 0L
            val opId = nextOp.getAndIncrement()
            val result: NativeResult = core.answer(kind, args ?: NativeCore.SubmitArgs())
            callback?.onResult(result)
            return opId
        }

        @JvmStatic
        @Implementation
        fun nativeHttpComplete(handle: Long, requestId: Long, status: Int, headers: Array<String>?, body: ByteArray?, errorCode: Int) {
        }

        @JvmStatic
        @Implementation
        fun nativeSecureComplete(handle: Long, requestId: Long, status: Int, data: ByteArray?) {
            cores[handle]?.secureAnswered(requestId, status)
        }

        @JvmStatic
        @Implementation
        fun nativeNetworkChanged(handle: Long, epoch: Long, state: Int): Int {
            val core = cores[handle] ?: return -1
            core.networkState = state
            return 0
        }

        @JvmStatic
        @Implementation
        fun nativeSetUiLocale(handle: Long, tag: String?): Int {
            val core = cores[handle] ?: return -1
            core.locale = tag
            return 0
        }

        @JvmStatic
        @Implementation
        fun nativeFlagGet(handle: Long, key: String?): LongArray? {
            val core = cores[handle] ?: return null
            val value = core.flagGet(key ?: return null)
            return if (value == null) longArrayOf(0, 0) else longArrayOf(1, value)
        }

        @JvmStatic
        @Implementation
        fun nativeFlagSet(handle: Long, key: String?, value: Long): Int {
            val core = cores[handle] ?: return -1
            core.flagSet(key ?: return -1, value)
            return 0
        }
    }
}
