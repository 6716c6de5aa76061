/*
 * Keeps the editable state of one ledger's roster in Compose state and talks to CoreClientApi to
 * reload it, save it as a draft or discard that draft. The constructor seeds the rows from the
 * ledger's roster, and init then overlays any stored draft. The UI reads through the getters,
 * edits through setParticipantCount, selectMode and setParticipants, and uses getValidationError
 * to gate saveDraft. The saving flag works as a single busy lock: while it is set, the load, save
 * and discard calls return early and the edit setters ignore input. Failures go through
 * handleError, which may lock the editor and call onFailure.
 */
package app.expense.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.DraftStatus
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerParticipantChange
import com.ixtanor.core.shared.XpLedgerRosterDraft
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class RosterEditor(
    private val client: CoreClientApi,
    private val ledgerId: String,
    ledger: XpLedger,
    private val onFailure: (Exception) -> Unit,
) {
    /** The roster the ledger was read with. */
    val roster = ledger.roster
    private val rosterDraft = ledger.rosterDraft
    /**
     * True when the ledger is only the user's view, comes from cache, has stale bit 1 set, or
     * already has expenses. While true, lowering the count never deactivates or removes rows.
     */
    private var isPartial = ledger.onlyMine || ledger.fromCache || (ledger.staleResources and 1) != 0 ||
        ledger.expenses.isNotEmpty()
    /**
     * Draft participant ids that the server roster does not contain. While this set is non-empty,
     * getValidationError blocks saving.
     */
    private var unavailableIds = emptySet<String>()
    private var hasDraft = rosterDraft != null
    var initialDraft: XpLedgerRosterDraft? = rosterDraft
        private set
    /**
     * The JvmName annotations rename the generated accessors so they do not clash on the JVM with
     * getParticipants and setParticipants, and likewise for mode and participantCount below.
     */
    @get:JvmName("participantRows") @set:JvmName("participantRows")
    private var participants by mutableStateOf(
        roster?.participants.orEmpty().map {
            ParticipantRow(
                key = it.participantId.orEmpty(),
                participantId = it.participantId,
                name = it.displayName.orEmpty(),
                active = it.active,
                isOwner = it.isOwner,
                isMe = it.isMe,
                sortOrder = it.sortOrder,
            )
        }
    )
    @get:JvmName("modeValue")
    private var mode by mutableStateOf(rosterDraft?.mode ?: roster?.mode ?: 1)
    @get:JvmName("countValue") @set:JvmName("countValue")
    private var participantCount by mutableStateOf(
        rosterDraft?.participantCount?.toInt() ?: if (mode == 1) 1 else participants.count { it.active },
    )
    /**
     * The roster version that edits are based on. It is sent with each save and is only advanced
     * by loadRoster.
     */
    private var expectedVersion by mutableStateOf(rosterDraft?.expectedVersion ?: roster?.version ?: 0L)
    private var readOnly by mutableStateOf(roster?.canManage != true)
    private var saving by mutableStateOf(false)
    private var loading by mutableStateOf(false)
    /**
     * True when the draft was left in conflict or was based on another roster version. While true,
     * saveDraft refuses to run.
     */
    val hasRemoteChanges = mutableStateOf(
        rosterDraft?.status == DraftStatus.CONFLICT.code ||
            (rosterDraft != null && roster?.version != rosterDraft.expectedVersion),
    )
    val errorMessage = mutableStateOf<String?>(null)
    /** The server's roster when it differs from the one the draft was based on. */
    val latestRoster = mutableStateOf(
        if (roster == null || rosterDraft == null || rosterDraft.expectedVersion == roster.version) null else roster,
    )

    init {
        // Matches each draft change to a roster row by participantId. A change with a null id
        // never matches and becomes a new row.
        rosterDraft?.participants?.forEach { change ->
            val index = participants.indexOfFirst {
                change.participantId != null && it.participantId == change.participantId
            }
            if (index >= 0) {
                participants = participants.mapIndexed { currentIndex, row ->
                    if (currentIndex == index) {
                        // The owner row always stays active at sortOrder 0, whatever the draft
                        // says.
                        row.copy(
                            name = change.displayName ?: row.name,
                            active = if (row.isOwner) true else change.active,
                            sortOrder = if (row.isOwner) 0 else change.sortOrder,
                        )
                    } else {
                        row
                    }
                }
            } else {
                // A draft id missing from the roster is kept as a row but marked unavailable. For
                // example, a draft entry for "p9" that is not in the roster appends a row and
                // makes unavailableIds {"p9"}, so validation fails until loadRoster.
                change.participantId?.let { unavailableIds = unavailableIds + it }
                participants += ParticipantRow(
                    key = change.participantId ?: "new-${UUID.randomUUID()}",
                    participantId = change.participantId,
                    name = change.displayName.orEmpty(),
                    active = change.active,
                    isOwner = false,
                    isMe = false,
                    sortOrder = change.sortOrder,
                )
            }
        }
    }

    fun isSaving(): Boolean = saving

    /** True while loadRoster reads the server's roster. */
    fun isLoading(): Boolean = loading

    fun getMode(): Int = mode

    fun getParticipantCount(): Int = participantCount

    fun isReadOnly(): Boolean = readOnly

    fun getParticipants(): List<ParticipantRow> = participants

    /**
     * Checks run in a fixed order and only the first failure is returned. For example, a count of
     * 3 with 4 active rows gives the "too many active" message, while 2 active rows gives the
     * mismatch message.
     */
    fun getValidationError(): String? {
        if (participantCount !in 1..50) return "人数需为1至50人（含本人）"
        if (unavailableIds.isNotEmpty()) return "部分同行人已不可用，当前设置暂时无法保存"
        if (participants.count { it.isOwner && it.active } != 1) {
            return "暂时无法读取本人身份，请重试"
        }
        if (participants.count { it.active } > participantCount) return "请选择需要停用的同行人"
        if (participants.count { it.active } != participantCount) return "请核对人数与同行人"
        if (participants.any { it.name.trim().isEmpty() }) return "请填写每位同行人的姓名"
        // Length is counted in code points after trimming, so a character outside the BMP counts
        // once.
        if (participants.any { it.name.trim().codePointCount(0, it.name.trim().length) > 40 }) {
            return "姓名最多40个字"
        }
        return null
    }

    /**
     * Takes the saving lock, so saves, discards and edits are refused while it runs.
     */
    suspend fun loadRoster() {
        if (readOnly) return
        if (saving) return
        saving = true
        loading = true
        try {
            val fresh = client.ledgerFetch(ledgerId, false)
            // Stops before touching state if the coroutine was cancelled during the fetch.
            // readOnly is then checked again because it may have changed while suspended.
            coroutineContext.ensureActive()
            if (readOnly) return
            val freshRoster = fresh.roster
            // Rejects cached responses, responses with any stale bit in mask 9, and responses
            // without a roster as NEEDS_NETWORK, so the draft is kept unchanged.
            if (fresh.fromCache || fresh.staleResources and (1 or 8) != 0 || freshRoster == null) {
                throw CoreException(
                    CoreErrorCategory.NEEDS_NETWORK,
                    displayMessage = "最新设置未能完整读取，草稿已保留，请重试",
                )
            }
            latestRoster.value = freshRoster
            isPartial = fresh.onlyMine || fresh.fromCache || (fresh.staleResources and 1) != 0 ||
                fresh.expenses.isNotEmpty()
            val incomingIds = freshRoster.participants.mapNotNull { it.participantId }.toSet()
            // Local rows whose ids the server no longer lists become unavailable, which blocks
            // saving again.
            unavailableIds = participants.mapNotNull { it.participantId }.filterNot { it in incomingIds }.toSet()
            val visibleIds = participants.mapNotNull { it.participantId }.toSet()
            // Existing rows keep their local edits. Only server participants not already shown are
            // appended.
            val newParticipants = freshRoster.participants
                .filterNot { it.participantId in visibleIds }
                .map {
                    ParticipantRow(
                        key = it.participantId.orEmpty(),
                        participantId = it.participantId,
                        name = it.displayName.orEmpty(),
                        active = it.active,
                        isOwner = it.isOwner,
                        isMe = it.isMe,
                        sortOrder = it.sortOrder,
                    )
                }
            participants += newParticipants
            // Rebasing on the fresh version and clearing hasRemoteChanges lets saveDraft run
            // again.
            expectedVersion = freshRoster.version
            hasRemoteChanges.value = false
            readOnly = freshRoster.canManage != true
            errorMessage.value = if (readOnly) "只有创建者可以修改记账方式" else null
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            // STALE_GENERATION failures are dropped silently. Any other failure marks remote
            // changes, so saving stays blocked until a later load succeeds.
            if (!readOnly && (error as? CoreException)?.category != CoreErrorCategory.STALE_GENERATION) {
                hasRemoteChanges.value = true
                latestRoster.value = null
                handleError(error)
            }
        } finally {
            saving = false
            loading = false
        }
    }

    suspend fun saveDraft(): XpLedger? {
        // Returns null without calling the server when the editor is locked, busy, out of date or
        // invalid.
        if (readOnly || saving || hasRemoteChanges.value || getValidationError() != null) return null
        saving = true
        // Set before the call, so a later discard also asks the server to discard even if this
        // save fails.
        hasDraft = true
        val draft = XpLedgerRosterDraft().apply {
            mode = this@RosterEditor.mode
            expectedVersion = this@RosterEditor.expectedVersion
            participantCount = this@RosterEditor.participantCount.toLong()
                .takeIf { this.mode == 2 }
            participants = this@RosterEditor.participants.map {
                XpLedgerParticipantChange().apply {
                    participantId = it.participantId
                    displayName = it.name.trim()
                    active = it.active
                    sortOrder = it.sortOrder
                }
            }
            status = DraftStatus.SAVING.code
        }
        // The draft is exposed before the call so it survives a failure. Its status is changed in
        // place on that same object in the catch block.
        initialDraft = draft
        var result: XpLedger? = null
        try {
            result = client.ledgerRosterSave(
                ledgerId,
                draft.expectedVersion,
                draft.mode,
                draft.participantCount,
                draft.participants,
            )
            coroutineContext.ensureActive()
            if (readOnly) return null
            hasDraft = false
            initialDraft = null
            errorMessage.value = null
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            val category = (error as? CoreException)?.category
            if (!readOnly && category != CoreErrorCategory.STALE_GENERATION) {
                val conflict = category == CoreErrorCategory.CONFLICT
                // A CONFLICT error marks the draft as conflicted and blocks further saves until
                // loadRoster. Other errors only mark it FAILED.
                draft.status = (if (conflict) DraftStatus.CONFLICT else DraftStatus.FAILED).code
                if (conflict) {
                    hasRemoteChanges.value = true
                    latestRoster.value = null
                }
                handleError(error)
            }
        } finally {
            saving = false
        }
        return result
    }

    suspend fun discardDraft(): Boolean {
        if (saving) return false
        saving = true
        return try {
            // The server is only asked to discard when a draft exists. Either way, the editor then
            // becomes read-only for good.
            if (hasDraft) client.ledgerRosterDiscard(ledgerId)
            coroutineContext.ensureActive()
            hasDraft = false
            initialDraft = null
            readOnly = true
            true
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            handleError(error)
            false
        } finally {
            saving = false
        }
    }

    fun setParticipantCount(count: Int) {
        if (readOnly || saving) return
        // The value is stored even when it is out of range so validation can report it, but rows
        // are only adjusted for counts from 1 to 50.
        participantCount = count
        if (count !in 1..50) return
        val active = participants.count { it.active }
        if (count > active) {
            // New placeholder rows sort after the current maximum. For example, with 2 active rows
            // and a maximum sortOrder of 4, a count of 4 adds rows with sortOrder 5 and 6,
            // numbered 3 and 4.
            val nextOrder = (participants.maxOfOrNull { it.sortOrder } ?: -1) + 1
            participants += List(count - active) { index ->
                ParticipantRow(
                    key = "new-${UUID.randomUUID()}",
                    participantId = null,
                    name = "同行${active + index + 1}",
                    active = true,
                    isOwner = false,
                    isMe = false,
                    sortOrder = nextOrder + index,
                )
            }
        } else if (count < active && !isPartial && latestRoster.value == null) {
            // Trims from the end of the list and never touches the owner. Rows without an id are
            // removed, while saved rows are only deactivated.
            val extra = participants.reversed().filter { it.active && !it.isOwner }
                .take(active - count)
                .map { it.key }
                .toSet()
            participants = participants.mapNotNull {
                if (it.key in extra) it.takeIf { row -> row.participantId != null }?.copy(active = false) else it
            }
        }
        // Any count above 1 moves mode 1 to mode 2.
        if (count > 1 && mode == 1) mode = 2
    }

    /** 1 keeps the roster to the user alone, 3 names the companions, any other value counts them. */
    fun selectMode(value: Int) {
        if (readOnly || saving) return
        // Values other than 1 and 3 map to 2, except that mode 3 stays 3. Choosing 1 also forces
        // the count to 1, which may trim rows.
        mode = when (value) {
            1, 3 -> value
            else -> if (mode == 3) 3 else 2
        }
        if (value == 1) setParticipantCount(1)
    }

    fun setParticipants(value: List<ParticipantRow>) {
        // Replaces the rows directly, without the readOnly or saving checks the other setters
        // make.
        participants = value
    }

    private fun handleError(error: Exception) {
        errorMessage.value = LedgerFormat.errorText(error)
        val category = (error as? CoreException)?.category
        // Only READ_DENIED and NOT_FOUND_OR_GONE lock the editor and call onFailure. Other errors
        // only set the message.
        if (category in listOf(CoreErrorCategory.READ_DENIED, CoreErrorCategory.NOT_FOUND_OR_GONE)) {
            readOnly = true
            onFailure(error)
        }
    }

}
