package app.expense.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.NetworkState
import com.ixtanor.core.shared.XpLedger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * The ledger of one trip ("canvasId" in saved state) as the canvas screen shows it. A refresh reads
 * the cache, then the network (LedgerRefreshCoroutine); each refresh takes a new generation, and a
 * result of an older one is dropped.
 */
@HiltViewModel
class LedgerViewModel @Inject constructor(
    val client: CoreClientApi,
    private val savedState: SavedStateHandle,
) : ViewModel() {
    var generation = 0L
        private set
    val ledger = mutableStateOf<XpLedger?>(null, referentialEqualityPolicy())
    val notice = mutableStateOf<String?>(null)
    val error = mutableStateOf<String?>(null)

    fun getCanvasId(): String = checkNotNull(savedState.get<String>("canvasId"))

    fun setLedger(value: XpLedger) {
        ledger.value = value
        error.value = null
    }

    fun setNotice(value: String?) {
        notice.value = value
    }

    fun isPermissionOrMissing(error: Exception): Boolean =
        (error as? CoreException)?.category in listOf(CoreErrorCategory.READ_DENIED, CoreErrorCategory.NOT_FOUND_OR_GONE)

    fun handleError(error: Exception) {
        this.error.value = LedgerFormat.errorText(error)
    }

    suspend fun refreshLedger() {
        LedgerRefreshCoroutine(true, this, ++generation, true)
    }

    suspend fun fetchLedger(generation: Long, useCache: Boolean, prepareMembers: Boolean) {
        try {
            val fetched = client.ledgerFetch(getCanvasId(), prepareMembers)
            coroutineContext.ensureActive()
            if (generation != this.generation) return
            setLedger(fetched)
            setNotice(null)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (generation != this.generation || (error as? CoreException)?.category == CoreErrorCategory.STALE_GENERATION) return
            // A ledger already on show stays, with the failure as a notice.
            if (useCache && ledger.value != null && !isPermissionOrMissing(error)) {
                setNotice(LedgerFormat.errorText(error))
            } else {
                handleError(error)
            }
        }
    }

    /** Submits an expense draft; the ledger it gives is shown. */
    suspend fun commitExpenseDraft(model: ExpenseDraftModel): XpLedger? =
        model.submitDraft()?.also { setLedger(it) }

    /** Waits for the core's next sync of this ledger and shows what it brings. */
    suspend fun startObserving() {
        showSynced { client.ledgerObserveSync(getCanvasId(), false) }
    }

    /** Back online, the ledger's local changes are synced and the result shown. */
    suspend fun onNetworkChanged(snapshot: NetworkSnapshot) {
        if (snapshot.state != NetworkState.AVAILABLE) return
        showSynced { client.ledgerSyncLocal(getCanvasId(), false) }
    }

    private suspend fun showSynced(sync: suspend () -> XpLedger) {
        val generation = generation
        try {
            val synced = sync()
            coroutineContext.ensureActive()
            if (generation == this.generation) setLedger(synced)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (generation == this.generation) setNotice(LedgerFormat.errorText(error))
        }
    }
}
