package com.ixtanor.core.shared

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NativeCoreClient internal constructor(
    private val networkMonitor: NetworkMonitor?
) : CoreClientApi {
    private val observerLock = Any()
    private var closed = false

    override suspend fun starSet(tripId: String, starred: Boolean, dedupKey: String?): XpCanvasList {
        val result = submit(
            9,
            NativeCore.SubmitArgs(
                strings = arrayOf(tripId, dedupKey),
                flags = booleanArrayOf(starred)
            )
        )
        return listOrThrow(unwrap(result))
    }

    override fun startNetworkMonitoring() {
        // Holding observerLock while checking closed means monitoring can never start once the
        // client is marked closed.
        synchronized(observerLock) {
            if (closed) return
            networkMonitor?.start(NetworkChangeListener(this))
        }
    }

    override suspend fun submitFeedback(
        purpose: FeedbackPurpose,
        tripId: String?,
        enterClientCode: String?,
        message: String?,
        images: List<FeedbackImage>,
        dedupKey: String?
    ): XpFeedback {
        val result = submit(
            48,
            NativeCore.SubmitArgs(
                strings = arrayOf(tripId, enterClientCode, message, dedupKey),
                words = intArrayOf(purpose.code),
                feedbackImages = images.map { image ->
                    NativeCore.ImageArgs(data = image.data, mime = image.mime, filename = image.filename)
                }.toTypedArray()
            )
        )
        return unwrap(result).feedback ?: unexpected()
    }

    override suspend fun tripCreateCancel(taskId: Long) {
        // Zero and negative ids fail with a validation error before anything is submitted.
        if (taskId <= 0) throw CoreException(CoreErrorCategory.VALIDATION)
        val result = submit(
            88,
            NativeCore.SubmitArgs(u64s = longArrayOf(taskId))
        )
        val wrapped = unwrap(result)
        // Cancel has no payload to return, so the reply kind is the only check made.
        if (wrapped.kind != 3) unexpected()
    }

    override suspend fun tripCreatePoll(taskId: Long): XpTripCreation {
        if (taskId <= 0) throw CoreException(CoreErrorCategory.VALIDATION)
        val result = submit(
            87,
            NativeCore.SubmitArgs(u64s = longArrayOf(taskId))
        )
        val creation = creationOrThrow(unwrap(result))
        // The reply must name the task that was polled; a creation for any other task id is
        // treated as unexpected instead of being returned.
        if (creation.taskId != taskId) unexpected()
        return creation
    }

    override suspend fun tripCreateStart(
        requestText: String?,
        source: XpTripCreateSource
    ): XpTripCreation {
        val result = submit(
            86,
            NativeCore.SubmitArgs.tripCreate(requestText, source)
        )
        return creationOrThrow(unwrap(result))
    }

    override suspend fun tripLinkCandidates(): XpCanvasList {
        val result = submit(85)
        return listOrThrow(unwrap(result))
    }

    override suspend fun verifyEmailBind(bindId: String?): XpBinding {
        val result = submit(
            63,
            NativeCore.SubmitArgs(strings = arrayOf(bindId))
        )
        return unwrap(result).binding ?: unexpected()
    }

    override suspend fun voiceTranscribe(audio: ByteArray): String =
        withContext(Dispatchers.IO) {
            val result = submit(
                81,
                NativeCore.SubmitArgs(audioFrames = arrayOf(audio))
            )
            val wrapped = unwrap(result)
            // The kind is checked before the transcript is read, so a reply of another kind never
            // yields text.
            if (wrapped.kind != 37) return@withContext unexpected()
            wrapped.voiceTranscript ?: unexpected()
        }

    override suspend fun webAccessSession(includeAuthorization: Boolean): XpWebAccessSession {
        val result = submit(
            59,
            NativeCore.SubmitArgs(flags = booleanArrayOf(includeAuthorization))
        )
        return unwrap(result).webAccessSession ?: unexpected()
    }
}
