/*
 * Loads a public share from the token held in saved state and can request a saved copy of that
 * share. loadPublicShare runs its request at most once per instance. It restores the share's
 * selected day from saved state, then publishes the share through canvas and loadStatus.
 * fetchSharedCopy uses isSaving as a guard while its request runs and records failures in error.
 * The observable fields are Compose state, so composables that read canvas or loadStatus recompose
 * when the fields change.
 */
package app.ui.jalvenor

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.map.MapDisplayOptions
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCanvas
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.CancellationException

/**
 * Owns share fetch, saved-copy creation, and route-keyed display restoration.
 */
@HiltViewModel
internal class JalvenorViewModel @Inject constructor(
    @Suppress("RedundantVisibilityModifier")
    internal val client: CoreClientApi,
    @Suppress("RedundantVisibilityModifier")
    internal val savedState: SavedStateHandle,
) : ViewModel() {
    @Suppress("RedundantVisibilityModifier")
    internal val savedStateStore = MapDisplayOptions(savedState)
    /**
     * The share token must be in the saved state; without it, building the view model throws.
     */
    private val shareToken: String = savedState.get<String>("token")
        ?: throw IllegalStateException("Required value was null.")
    /**
     * With neverEqualPolicy, every assignment notifies readers, even when the same canvas instance
     * is assigned again after being changed in place.
     */
    private var savedCanvas by mutableStateOf<XpCanvas?>(null, policy = neverEqualPolicy())
    val loadStatus = mutableStateOf(value = ReadinessState.LOADING)
    private var isSaving by mutableStateOf(value = false)
    private var error by mutableStateOf<ErrorState?>(null)
    private val saveLock = Mutex()
    private var didLoad = false

    val canvas: XpCanvas?
        get() = savedCanvas

    /**
     * Falls back to 0 when there is no canvas or the stored index is out of range, e.g. a stored
     * index of 5 with 3 days gives 0.
     */
    fun getSelectedDayIndex(): Int {
        val active = canvas ?: return 0
        return if (active.selectedDayIndex in active.days.indices) {
            active.selectedDayIndex
        } else {
            0
        }
    }

    suspend fun fetchSharedCopy(): String? {
        // Returns null without a request while another copy request is still marked busy.
        if (isSaving) return null
        setBusy(true)
        return try {
            val copy = client.sharedCopy(shareToken)
            error = null
            copy.canvasId
        } catch (exception: CoreException) {
            // Core errors keep their display message, and any other failure is stored with a null
            // message.
            error = ErrorState(message = exception.displayMessage)
            null
        } catch (exception: Exception) {
            // Cancellation is rethrown so that coroutine cancellation ends the call instead of
            // being recorded as an error.
            if (exception is CancellationException) throw exception
            error = ErrorState(message = null)
            null
        } finally {
            // Busy is cleared on success, failure and cancellation alike.
            setBusy(false)
        }
    }

    suspend fun loadPublicShare() {
        // The flag is set before the request, so a later call returns at once even if this load
        // failed.
        if (didLoad) return
        didLoad = true
        try {
            val share = client.publicShareFetch(shareToken)
            if (share.isJalvenor) {
                // A persisted index is applied only if it fits the share's days, e.g. 4 with 3
                // days becomes 0.
                val persistedIndex = savedState.get<Int>("publicDayIndex")
                share.selectedDayIndex = persistedIndex
                    ?.takeIf { index -> index in share.days.indices } ?: 0
            }
            // Assigned only after the day index is fixed, so readers never see an unadjusted
            // selection.
            savedCanvas = share
            loadStatus.value = ReadinessState.READY
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            loadStatus.value = ReadinessState.FAILED
        }
    }

    private fun setBusy(value: Boolean) {
        isSaving = value
    }
}
