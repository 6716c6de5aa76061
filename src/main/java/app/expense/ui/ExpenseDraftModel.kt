/*
 * Holds the editable state of one expense draft for a Compose form and sends each edit,
 * recognition, submission, discard and delete to the client, replacing the draft with what the
 * client returns. Amount edits go through updateField under a mutex that validateSubmission also
 * takes, so a submission waits for any amount update still in flight and sees its outcome. The
 * saving flag, set from outside through setSaving, cancels the analytics and submit jobs. Each
 * suspending method checks that flag again after its call, drops the result while it is set and
 * keeps errors off the form. Failures reach the form through errorMessage, while cancellation of
 * the calling coroutine is rethrown instead of shown.
 */
package app.expense.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.setValue
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.SplitMode
import com.ixtanor.core.shared.XpAnalyticsAttempt
import com.ixtanor.core.shared.XpExpenseDraft
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpLedgerPerson
import com.ixtanor.core.shared.XpMoneyRow
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import split.sharesFor

/**
 * canvasId is the ledger that deleteExpense targets, and draftJob yields the analytics attempt
 * that submitDraft attaches to a new expense.
 */
class ExpenseDraftModel(
    client: CoreClientApi,
    canvasId: String,
    template: XpExpenseDraft,
    people: List<XpLedgerPerson>,
    val categories: List<XpLedgerCategory>,
    /** A line under the editor's title (the trip's name). */
    val label: String,
    existingExpense: XpLedgerExpense?,
    private val draftJob: Deferred<XpAnalyticsAttempt?>?,
) {
    private val apiClient = client
    private val ledgerId = canvasId
    val persons = people

    /**
     * Under referential equality, storing any new draft instance counts as a change even if it
     * equals the old one, so each client response is published.
     */
    private var draftState by mutableStateOf(template, referentialEqualityPolicy())
    private var amountErrorState by mutableStateOf<String?>(null)
    private var submittingState by mutableStateOf(false)
    val submitting: Boolean
        get() = submittingState
    /** The last failure of an update, a submission, a recognition or a delete, as the form shows it. */
    val errorMessage: String?
        get() = amountErrorState
    /**
     * The payer and share ids of the edited expense are used only when its id matches the
     * template's; for a new draft the set stays empty.
     */
    private val selectedPersonIds = existingExpense
        ?.takeIf { it.id == template.expenseId }
        ?.let { it.payers + it.shares }
        ?.mapNotNull { it.personId }
        ?.toSet()
        ?: emptySet()
    private var savingState by mutableStateOf(false)
    val saving: Boolean
        get() = savingState
    private var draftSet by mutableStateOf(false)
    private var recognized by mutableStateOf(false)
    private var recognizingState by mutableStateOf(false)
    /**
     * Shared by updateField and validateSubmission, so pendingError is never read while an amount
     * update is running.
     */
    private val mutex = Mutex()
    private var pendingCount by mutableStateOf(0)
    /**
     * Holds the coroutine running submitDraft so setSaving can cancel it.
     */
    private var submitJob: Job? = null

    // Error of the last failed amount update, reported again on the next submission
    private var pendingError: String? = null

    fun getDraft(): XpExpenseDraft = draftState

    fun draftId(): String = getDraft().draftId.orEmpty()

    // Active persons plus inactive ones already used by the edited expense
    fun visiblePersons(): ArrayList<XpLedgerPerson> =
        persons.filterTo(ArrayList()) { it.active || it.personId in selectedPersonIds }

    fun getValidationMessage(): String {
        // A new draft whose amount is blank and whose mask has neither bit 0x2 (the bit amount
        // updates send) nor 0x80 gets an empty message, so AMOUNT_INVALID is not shown before the
        // user has typed.
        if (
            getDraft().expenseId == null &&
            getDraft().amountText.isNullOrBlank() &&
            getDraft().editedMask and 0x82L == 0L &&
            getDraft().validationCode == "AMOUNT_INVALID"
        ) {
            return ""
        }
        return LedgerFormat.validationText(getDraft().validationCode)
    }

    suspend fun discardDraft(): Boolean {
        // Fails fast while another submission, discard or save is active.
        if (saving || submitting) return false
        setSubmitting(true)
        return try {
            apiClient.expenseDraftDiscard(draftId())
            // If saving began during the call, false is returned even though the client already
            // discarded the draft.
            currentCoroutineContext().ensureActive()
            if (saving) {
                false
            } else {
                true
            }
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
            // A STALE_GENERATION failure is not shown to the user; any other failure is shown
            // unless saving.
            if (!saving && (error as? CoreException)?.category != CoreErrorCategory.STALE_GENERATION) {
                setAmountError("放弃草稿失败，请重试")
            }
            false
        } finally {
            setSubmitting(false)
        }
    }

    suspend fun updateField(value: String): Boolean {
        pendingCount++
        return try {
            mutex.withLock {
                val saved = updateDraft(editMask = 2, amountText = value)
                // A failed update leaves its message in pendingError, so the next
                // validateSubmission shows it again and refuses; a successful update clears it.
                pendingError = if (saved) null else amountErrorState
                saved
            }
        } finally {
            pendingCount--
        }
    }

    suspend fun applyAmounts(values: Map<String, String>): Boolean {
        if (!validateSubmission()) return false
        val rows = values
            .mapNotNullTo(ArrayList<XpMoneyRow>()) { (personId, value) ->
                var cents: Long? = null
                val text = value.trim()
                // Blank entries are skipped without error.
                if (text.isEmpty()) return@mapNotNullTo null
                if (text.matches(Regex("(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)"))) {
                    // longValueExact throws when a fraction of a cent remains, so "1.005" (100.5
                    // cents) leaves cents null, while "12.5" gives 1250.
                    cents = runCatching { BigDecimal(text).movePointRight(2).longValueExact() }.getOrNull()
                }
                // The exact decimal value must agree with the rounded floating-point value
                val scaled = (text.toDoubleOrNull() ?: Double.POSITIVE_INFINITY) * 100
                // For "12.5" the scaled double is 1250.0, which rounds to 1250 and passes;
                // infinity, NaN and values beyond the Long range are rejected before Math.round.
                if (
                    cents == null ||
                    scaled.isInfinite() ||
                    scaled.isNaN() ||
                    scaled >= Long.MAX_VALUE.toDouble() ||
                    Math.round(scaled) != cents
                ) {
                    setAmountError(LedgerFormat.validationText("AMOUNT_INVALID"))
                    // This returns from applyAmounts itself, not just the lambda, so one bad entry
                    // aborts the whole call and no update is sent.
                    return false
                }
                // Entries equal to zero are dropped instead of sent as rows.
                if (cents <= 0L) {
                    null
                } else {
                    XpMoneyRow().also {
                        it.personId = personId
                        it.cents = cents
                    }
                }
            }
        return autoFillSinglePayer(rows)
    }

    suspend fun submitDraft(): XpLedger? {
        if (saving || submitting) return null
        val id = draftId()
        // The analytics attempt is awaited only for drafts without an expense id.
        val job = if (getDraft().expenseId == null) draftJob else null
        // The job is recorded so that setSaving can cancel this submission while it waits.
        val currentSubmitJob = currentCoroutineContext()[Job]
        submitJob = currentSubmitJob
        setSubmitting(true)
        return try {
            // A failed or cancelled attempt, including one cancelled by setSaving, only becomes
            // null here; the ensureActive below still rethrows if this coroutine itself was
            // cancelled.
            val attempt = job?.let {
                try {
                    it.await()
                } catch (error: Exception) {
                    null
                }
            }
            currentCoroutineContext().ensureActive()
            if (saving) {
                null
            } else if (draftId() != id) {
                null
            } else {
                val expense = if (job == null) {
                    apiClient.expenseDraftSubmit(id)
                } else {
                    apiClient.expenseDraftSubmit(id, attempt)
                }
                currentCoroutineContext().ensureActive()
                if (saving || draftId() != id) {
                    null
                } else {
                    expense
                }
            }
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
            // The error is not shown if this coroutine was cancelled while the call failed.
            currentCoroutineContext().ensureActive()
            if (!saving && draftId() == id) {
                setAmountError(LedgerFormat.errorText(error))
            }
            null
        } finally {
            // The job is cleared only if it is still this call's.
            if (submitJob === currentSubmitJob) {
                submitJob = null
            }
            setSubmitting(false)
        }
    }

    suspend fun autoFillSinglePayer(rows: ArrayList<XpMoneyRow>): Boolean {
        if (!validateSubmission()) return false
        val draft = getDraft()
        // Set only when exactly one person is active and that person is marked as me.
        val payerId = persons.filter { it.active }.singleOrNull()?.takeIf { it.isMe }?.personId
        val row = rows.singleOrNull()
        val amountText = draft.amountText.orEmpty().trim()
        val emptyOrZeroAmount = amountText.isEmpty() || amountText.toBigDecimalOrNull()?.signum() == 0
        val payer = draft.payers.singleOrNull()
        val share = draft.shares.singleOrNull()
        // A new draft still in its default state: only "me" pays and shares, nothing edited yet
        val unedited = payerId != null &&
            row != null &&
            row.personId == payerId &&
            row.cents > 0L &&
            getDraft().expenseId == null &&
            draft.split == SplitMode.EQUAL &&
            draft.editedMask and 0x180L == 0L &&
            payer != null &&
            payer.personId == payerId &&
            payer.cents == 0L &&
            share != null &&
            share.personId == payerId &&
            share.cents == 0L
        // Any other case just stores the rows as payers.
        if (!emptyOrZeroAmount || !unedited || row == null || payerId == null) {
            return updateDraft(editMask = 9, payers = rows)
        }
        // Cents are written back as a two-decimal amount, e.g. 1250 becomes "12.50", and the equal
        // shares are set only if that update succeeds.
        val amountSavedOrUnfilled = updateDraft(
            editMask = 2,
            amountText = BigDecimal.valueOf(row.cents, 2).toPlainString(),
        )
        return amountSavedOrUnfilled && updateDraft(
            editMask = 10,
            shares = sharesFor(payerId),
        )
    }

    suspend fun recognizeDraft(bytes: ByteArray, mimeType: String) {
        if (saving) return
        val id = getDraft().draftId ?: return
        setRecognizing(true)
        val draft = getDraft()
        // The flag is set on the current draft object, so the finally block clears it on that same
        // object even after a successful recognition replaces draftState.
        draft.recognizing = true
        try {
            val recognized = apiClient.expenseDraftRecognize(id, bytes, mimeType)
            currentCoroutineContext().ensureActive()
            if (!saving) {
                // The recognized draft is dropped if saving began during the call.
                draftState = recognized
                this.recognized = true
                setAmountError(null)
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            getDraft().recognizing = false
            if (!saving) {
                setAmountError(LedgerFormat.errorText(error))
            }
        } finally {
            draft.recognizing = false
            setRecognizing(false)
        }
    }

    suspend fun validateSubmission(): Boolean {
        mutex.withLock {
            pendingError?.let {
                if (!saving) {
                    setAmountError(it)
                }
            }
            // Returns true only when no save is running and the last amount update did not fail.
            return !saving && pendingError == null
        }
    }

    suspend fun updateDraft(
        editMask: Int,
        amountText: String? = null,
        expenseDate: Long? = null,
        payers: List<XpMoneyRow>? = null,
        shares: List<XpMoneyRow>? = null,
        detailParticipantIds: List<String>? = null,
    ): Boolean {
        if (saving) return false
        return try {
            // Payers and shares go through one parameter; when payers is given, shares is ignored.
            val updated = apiClient.expenseDraftSet(draftId(), editMask, amountText, expenseDate, payers ?: shares, detailParticipantIds)
            currentCoroutineContext().ensureActive()
            // A response that arrives after saving began is discarded, so the draft shown is never
            // replaced mid-save.
            if (saving) {
                false
            } else {
                draftState = updated
                draftSet = true
                setAmountError(null)
                true
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (!saving) {
                setAmountError(LedgerFormat.errorText(error))
            }
            false
        }
    }

    fun setSaving(value: Boolean) {
        savingState = value
        if (value) {
            // Cancels the pending analytics attempt and any running submission, whose catch blocks
            // rethrow the cancellation.
            draftJob?.cancel()
            submitJob?.cancel()
        }
    }

    private fun setSubmitting(value: Boolean) {
        submittingState = value
    }

    private fun setAmountError(value: String?) {
        amountErrorState = value
    }

    suspend fun deleteExpense(): XpLedger? {
        if (saving) return null
        setSubmitting(true)
        return try {
            val expenseId = getDraft().expenseId ?: 0L
            val updated = apiClient.expenseDelete(ledgerId, expenseId)
            currentCoroutineContext().ensureActive()
            // The ledger returned by the delete is dropped if saving began meanwhile.
            if (saving) {
                null
            } else {
                updated
            }
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
            if (!saving) {
                setAmountError(LedgerFormat.errorText(error))
            }
            null
        } finally {
            setSubmitting(false)
        }
    }

    private fun setRecognizing(value: Boolean) {
        recognizingState = value
    }
}
