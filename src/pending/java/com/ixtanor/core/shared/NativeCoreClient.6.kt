package com.ixtanor.core.shared

/**
 * Each operation is picked by the numeric code given to submit, and its arguments go in positional
 * arrays, so order and code must stay paired.
 */
internal class NativeCoreClient(internal val core: Long) : CoreClientApi {

    override suspend fun fetchRoadTranslations(targetLocale: String?): XpCanvas =
        canvasOrThrow(unwrap(submit(92, NativeCore.SubmitArgs(texts = arrayOf(targetLocale)))))

    override suspend fun ledgerReadCache(deviceId: String?, force: Boolean): XpLedger? = try {
        unwrap(submit(30, NativeCore.SubmitArgs(texts = arrayOf(deviceId), values = booleanArrayOf(force))))
            .ledger
    } catch (error: CoreException) {
        // Only NEEDS_NETWORK becomes null, meaning no cached ledger is available offline. Every
        // other CoreException still propagates.
        if (error.category == CoreErrorCategory.NEEDS_NETWORK) null else throw error
    }

    /**
     * Unlike ledgerReadCache, NEEDS_NETWORK is not caught here, and a missing ledger fails through
     * unexpected().
     */
    override suspend fun ledgerFetch(deviceId: String?, force: Boolean): XpLedger =
        unwrap(submit(31, NativeCore.SubmitArgs(texts = arrayOf(deviceId), values = booleanArrayOf(force))))
            .ledger ?: unexpected()

    override suspend fun ledgerSyncLocal(deviceId: String?, pushLocal: Boolean): XpLedger =
        unwrap(submit(78, NativeCore.SubmitArgs(
            texts = arrayOf(deviceId),
            values = booleanArrayOf(pushLocal),
        ))).ledger ?: unexpected()

    override suspend fun ledgerObserveSync(deviceId: String?, drainConflicts: Boolean): XpLedger =
        unwrap(submit(79, NativeCore.SubmitArgs(
            texts = arrayOf(deviceId),
            values = booleanArrayOf(drainConflicts),
        ))).ledger ?: unexpected()

    override suspend fun ledgerRosterSave(
        deviceId: String?,
        ledgerVersion: Long,
        snapshotRevision: Int,
        rosterBaseVersion: Long?,
        changes: List<XpLedgerParticipantChange>,
    ): XpLedger = unwrap(submit(
        60,
        NativeCore.SubmitArgs(
            texts = arrayOf(deviceId),
            numbers = longArrayOf(ledgerVersion),
            ints = intArrayOf(snapshotRevision),
            optionalNumbers = arrayOf(rosterBaseVersion),
            participantChanges = changes.map {
                NativeCore.ParticipantChangeArgs(
                    participantId = it.participantId,
                    name = it.displayName,
                    active = it.active,
                    sortOrder = it.sortOrder,
                )
            }.toTypedArray(),
        ),
    )).ledger ?: unexpected()

    override suspend fun ledgerRosterDiscard(deviceId: String?) =
        submitVoid(16, NativeCore.SubmitArgs(
            texts = arrayOf(deviceId, "ledger:participants", "payload"),
        ))

    override suspend fun inviteCreate(deviceId: String): XpInvite =
        unwrap(submit(43, NativeCore.SubmitArgs(texts = arrayOf(deviceId))))
            .invite ?: unexpected()

    override suspend fun invitePreview(code: String): XpInvitePreview =
        unwrap(submit(44, NativeCore.SubmitArgs(texts = arrayOf(code))))
            .invitePreview ?: unexpected()

    override suspend fun inviteJoin(code: String): XpJoin =
        unwrap(submit(45, NativeCore.SubmitArgs(texts = arrayOf(code))))
            .join ?: unexpected()

    override fun flag(key: String): Long? {
        val result = NativeCore.nativeFlagGet(core, key)
        // nativeFlagGet returns a pair: a nonzero first element marks the flag as present and the
        // second is its value. Any other size or a zero marker gives null.
        return if (result.size == 2 && result[0] != 0L) result[1] else null
    }
}
