package com.ixtanor.core.shared

internal class NativeCoreClient(
    options: CoreClientOptions,
    private val events: (String) -> Unit,
) : CoreClientApi {
    private val bridge = NativeCoreBridge(options, events)
    /**
     * Both completion calls below pass this same core value, read once when the client is built.
     */
    private val core = bridge.core
    override suspend fun authRestore(): XpSession = sessionOrThrow(unwrap(submit(1)))
    override suspend fun authState(): XpSession = sessionOrThrow(unwrap(submit(6)))

    /**
     * amount travels in the int array, while budgetId, title and note go in the string array in
     * that order.
     */
    override suspend fun budgetSet(
        budgetId: String,
        amount: Int,
        title: String,
        note: String,
    ): XpLedger = unwrap(submit(
        40,
        NativeCore.SubmitArgs(arrayOf(budgetId, title, note), intArrayOf(amount)),
    )).ledger ?: unexpected()

    override suspend fun canvasFlush(canvasId: String): XpCanvas =
        canvasOrThrow(unwrap(submit(
            17,
            NativeCore.SubmitArgs(arrayOf(canvasId)),
        )))

    override suspend fun canvasRemove(canvasId: String): XpCanvasList =
        listOrThrow(unwrap(submit(
            22,
            NativeCore.SubmitArgs(arrayOf(canvasId)),
        )))

    override suspend fun canvasRename(canvasId: String, name: String): XpCanvas =
        canvasOrThrow(unwrap(submit(
            14,
            NativeCore.SubmitArgs(arrayOf(canvasId, name)),
        )))

    override suspend fun canvasSelectDay(canvasId: String, day: Int): XpCanvas =
        canvasOrThrow(unwrap(submit(
            21,
            NativeCore.SubmitArgs(arrayOf(canvasId), intArrayOf(day)),
        )))

    /**
     * A reply without a ledger ends in unexpected() rather than returning null.
     */
    override suspend fun categoryArchive(categoryId: String, name: String): XpLedger = unwrap(submit(
        39,
        NativeCore.SubmitArgs(arrayOf(categoryId, name)),
    )).ledger ?: unexpected()

    override suspend fun categoryCreate(name: String, parentId: String, color: String): XpLedger =
        unwrap(submit(
            38,
            NativeCore.SubmitArgs(arrayOf(name, parentId, color)),
        )).ledger ?: unexpected()

    override suspend fun collabFetch(collabId: String): XpCollab =
        unwrap(submit(
            41,
            NativeCore.SubmitArgs(arrayOf(collabId)),
        )).collab ?: unexpected()

    /**
     * Forwards handle, status, headers, body and extra unchanged to the native core.
     */
    internal fun completeHttp(handle: Long, status: Int, headers: Array<String>, body: ByteArray, extra: Int) {
        NativeCore.nativeHttpComplete(core, handle, status, headers, body, extra)
    }

    /**
     * Like completeHttp, but with no headers and no extra value.
     */
    internal fun completeSecure(handle: Long, status: Int, body: ByteArray) {
        NativeCore.nativeSecureComplete(core, handle, status, body)
    }

}
