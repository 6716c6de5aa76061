/*
 * Declares the JNI entry points of the native core, the platform callback interface the core calls
 * into, and the argument holders sent with operations. nativeCreate returns the handle that the
 * other handle-taking calls receive. The PlatformBridge given to nativeCreate is how the core
 * reaches HTTP, secure storage, time and logging. Operations enter through nativeSubmit, whose
 * SubmitArgs companion factories fix which array slot holds which value.
 */
package com.ixtanor.core.shared

/**
 * JNI binding to the native core (`libxingpu_jni.so`).
 */
internal object NativeCore {
    init {
        // Runs on first access to the object, so the library is loaded before any external call; a
        // missing library fails here with UnsatisfiedLinkError.
        System.loadLibrary("xingpu_jni")
    }

    /** Platform code identifying Android. */
    internal const val PLATFORM_ANDROID = 2

    @JvmStatic
    external fun nativeCreate(
        dataRoot: String,
        cacheRoot: String,
        logRoot: String,
        appIdentifier: String,
        appVersion: String,
        debug: Boolean,
        platform: Int,
        bridge: PlatformBridge,
        buildCommit: String,
        buildRfc3339: String,
    ): Long

    /**
     * ShutdownRunnable is the onDone used to resume a coroutine waiting for shutdown to finish.
     */
    @JvmStatic
    external fun nativeShutdown(handle: Long, onDone: Runnable)

    /**
     * Takes an operation handle from nativeSubmit; awaitNativeOperation releases each accepted
     * handle through NativeOpRelease once the result is terminal.
     */
    @JvmStatic
    external fun nativeOpRelease(handle: Long)

    /**
     * Submits an operation and returns its handle; `0` means the submission was rejected.
     * [callback] receives the terminal result.
     */
    @JvmStatic
    external fun nativeSubmit(handle: Long, kind: Int, args: SubmitArgs, callback: ResultCallback): Long

    @JvmStatic
    external fun nativeHttpComplete(
        handle: Long,
        requestId: Long,
        status: Int,
        headers: Array<String>,
        body: ByteArray,
        errorCode: Int,
    )

    @JvmStatic
    external fun nativeSecureComplete(handle: Long, requestId: Long, status: Int, data: ByteArray?)

    @JvmStatic
    external fun nativeNetworkChanged(handle: Long, epoch: Long, state: Int): Int

    /**
     * Takes an operation handle; cancellation from awaitNativeOperation reaches here through
     * NativeCancel.
     */
    @JvmStatic
    external fun nativeCancel(opId: Long)

    @JvmStatic
    external fun nativeSetUiLocale(handle: Long, tag: String?): Int

    @JvmStatic
    external fun nativeFlagGet(handle: Long, key: String): LongArray?

    @JvmStatic
    external fun nativeFlagSet(handle: Long, key: String, value: Long): Int

    /** Receives the terminal result of an operation started by [nativeSubmit]. */
    internal fun interface ResultCallback {
        /**
         * Being a fun interface lets awaitNativeOperation pass a lambda as the callback.
         */
        fun onResult(result: NativeResult)
    }

    /** Platform services the core calls back into. */
    internal interface PlatformBridge {
        fun httpStart(
            requestId: Long,
            method: String,
            url: String,
            headers: Array<String>,
            body: ByteArray?,
            flags: Int,
        )

        fun httpCancel(requestId: Long)

        fun secureLoad(handle: Long, key: String)

        fun secureStore(handle: Long, key: String, data: ByteArray?)

        fun secureClear(handle: Long, key: String)

        fun nowMs(): Long

        fun log(level: Int, message: String)
    }

    /** Arguments of an operation passed to [nativeSubmit]. */
    internal class SubmitArgs(
        val strings: Array<String?> = emptyArray(),
        val ints: IntArray = IntArray(0),
        val longs: LongArray = LongArray(0),
        val optLongs: Array<Long?> = emptyArray(),
        val doubles: DoubleArray = DoubleArray(0),
        val bools: BooleanArray = BooleanArray(0),
        val stringLists: Array<Array<String>> = emptyArray(),
        val bytes: Array<ByteArray> = emptyArray(),
        val images: Array<ImageArgs>? = null,
        val props: Array<PropArgs>? = null,
        val moneyRows: Array<MoneyArgs>? = null,
        val participantChanges: Array<ParticipantChangeArgs>? = null,
        val requestReceipt: Boolean = false,
        val analyticsReceipt: Long = 0L,
    ) {
        /**
         * Values are told apart only by array and index, so each factory fixes a positional layout
         * and reordering elements changes their meaning.
         */
        companion object {
            /**
             * The key goes to strings[0] and the value to longs[0]; every other array stays empty.
             */
            internal fun flagPersisted(key: String, value: Long): SubmitArgs =
                SubmitArgs(strings = arrayOf(key), longs = longArrayOf(value))

            /**
             * strings holds canvasId then scope.dayId, and ints[0] holds scope.code.
             */
            internal fun jalvenorOverview(canvasId: String, scope: JalvenorOverviewScope): SubmitArgs =
                SubmitArgs(strings = arrayOf(canvasId, scope.dayId), ints = intArrayOf(scope.code))

            internal fun jalvenorTripLink(roadCanvasId: String, occurrenceId: String, tripCanvasId: String): SubmitArgs =
                SubmitArgs(strings = arrayOf(roadCanvasId, occurrenceId, tripCanvasId))

            internal fun appOpened(launchType: AnalyticsLaunchType, routesResumed: Long, alarmsHandled: Long): SubmitArgs =
                SubmitArgs(ints = intArrayOf(launchType.code), longs = longArrayOf(routesResumed, alarmsHandled))

            /**
             * A null source still yields four strings, so the positions stay fixed:
             * tripCreate("hi", null) gives strings [hi, null, null, null] and ints [0].
             */
            internal fun tripCreate(
                message: String,
                source: XpTripCreateSource?,
            ): SubmitArgs = SubmitArgs(
                strings = arrayOf(
                    message,
                    source?.roadCanvasId,
                    source?.occurrenceId,
                    source?.preferredDayId,
                ),
                ints = intArrayOf(source?.dayCount ?: 0),
            )
        }
    }

    internal class ImageArgs(val data: ByteArray, val mime: String?, val filename: String?)

    /**
     * All three value fields are passed whatever kind is.
     */
    internal class PropArgs(val key: String?, val kind: Int, val strValue: String?, val intValue: Long, val boolValue: Boolean)

    internal class MoneyArgs(val personId: String?, val cents: Long)

    internal class ParticipantChangeArgs(val participantId: String?, val displayName: String?, val active: Boolean, val sortOrder: Int)

}
