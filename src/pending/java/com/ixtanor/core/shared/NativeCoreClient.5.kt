package com.ixtanor.core.shared

// This file shows part 5 of 10 of the NativeCoreClient class. The other parts hold its other
// members, so a member that looks unassigned, unused or undeclared here may be declared there.
// This part implements the suspend API calls for merge, drafts, expenses and canvas fetches.
// Used here, declared in other parts:
//   private fun canvasOrThrow(result: NativeResult): XpCanvas
//   private fun sessionOrThrow(result: NativeResult): XpSession
//   private suspend fun submit(op: Int, args: NativeCore.SubmitArgs): NativeResult
//   private suspend fun submitVoid(op: Int, args: NativeCore.SubmitArgs): Any?
//   private fun unexpected(): Nothing
//   private fun unwrap(result: NativeResult): NativeResult
class NativeCoreClient : CoreClientApi {
    override suspend fun confirmMerge(first: String, second: String): XpSession =
        sessionOrThrow(unwrap(submit(65, NativeCore.SubmitArgs(stringInputs = arrayOf(first, second)))))

    /**
     * Takes the same arguments as draftRetry; only the op code, 16 against 15, selects the action.
     */
    override suspend fun draftDiscard(id: String, kind: String, draftId: String): XpCanvas =
        canvasOrThrow(unwrap(submit(16, NativeCore.SubmitArgs(stringInputs = arrayOf(id, kind, draftId)))))

    override suspend fun draftRetry(id: String, kind: String, draftId: String): XpCanvas =
        canvasOrThrow(unwrap(submit(15, NativeCore.SubmitArgs(stringInputs = arrayOf(id, kind, draftId)))))

    /**
     * A result without a ledger is treated as a protocol error and throws through unexpected().
     */
    override suspend fun expenseDelete(itemId: String, storeVersion: Long): XpLedger =
        unwrap(
            submit(
                37,
                NativeCore.SubmitArgs(
                    stringInputs = arrayOf(itemId),
                    longInputs = longArrayOf(storeVersion),
                ),
            ),
        ).ledger ?: unexpected()

    /**
     * A null storeVersion still fills its slot in optLongInputs, so slot positions never shift.
     */
    override suspend fun expenseDraftBegin(
        targetId: String,
        storeVersion: Long?,
        mode: Int
    ): XpExpenseDraft =
        unwrap(
            submit(
                32,
                NativeCore.SubmitArgs(
                    stringInputs = arrayOf(targetId),
                    intInputs = intArrayOf(mode),
                    optLongInputs = arrayOf(storeVersion),
                ),
            ),
        ).expenseDraft ?: unexpected()

    override suspend fun expenseDraftDiscard(itemId: String) {
        submitVoid(36, NativeCore.SubmitArgs(stringInputs = arrayOf(itemId)))
    }

    /**
     * String slots are positional: sessionId first, itemId second, with the image bytes in a
     * separate slot.
     */
    override suspend fun expenseDraftRecognize(
        sessionId: String,
        bytes: ByteArray,
        itemId: String
    ): XpExpenseDraft =
        unwrap(
            submit(
                34,
                NativeCore.SubmitArgs(
                    stringInputs = arrayOf(sessionId, itemId),
                    byteInputs = arrayOf(bytes),
                ),
            ),
        ).expenseDraft ?: unexpected()

    /**
     * Null splits send a null moneyArgInputs, not an empty array; totalCents keeps its null as a
     * slot in optLongInputs.
     */
    override suspend fun expenseDraftSet(
        sessionId: String,
        mode: Int,
        itemId: String,
        totalCents: Long?,
        splits: List<XpMoneyRow>?,
        tags: List<String>?
    ): XpExpenseDraft =
        unwrap(
            submit(
                33,
                NativeCore.SubmitArgs(
                    stringInputs = arrayOf(sessionId, itemId),
                    stringArrayInputs = if (tags != null) {
                        // Tags travel as one slot holding the whole list, so an empty list still
                        // sends a slot with zero strings and stays distinct from null.
                        arrayOf(tags.toTypedArray())
                    } else {
                        // Null tags send no slot at all, which the native side can tell apart from
                        // an empty tag list.
                        emptyArray()
                    },
                    moneyArgInputs = splits?.map { row ->
                        NativeCore.MoneyArgs(personId = row.personId, cents = row.cents)
                    }?.toTypedArray(),
                    intInputs = intArrayOf(mode),
                    optLongInputs = arrayOf(totalCents),
                ),
            ),
        ).expenseDraft ?: unexpected()

    override suspend fun fetchCanvasDisplay(id: String): XpCanvas =
        canvasOrThrow(unwrap(submit(11, NativeCore.SubmitArgs(stringInputs = arrayOf(id)))))

    override suspend fun fetchEditableSnapshot(id: String): XpCanvas =
        canvasOrThrow(unwrap(submit(12, NativeCore.SubmitArgs(stringInputs = arrayOf(id)))))

}
