/*
 * Suspend callback taking a coroutine scope that forwards its stored action, api, key, four state
 * holders and completion callback to resolvePlaceShare, adding the fixed flags false and true.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.ledger.ui2.resolvePlaceShare
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpPlaceSharePreview
import kotlinx.coroutines.CoroutineScope

class ParkingSyncCoroutine(
    private val action: suspend () -> PlaceShareReference?,
    private val api: CoreClientApi,
    private val key: String,
    private val stateA: MutableState<XpPlaceSharePreview?>,
    private val stateB: MutableState<Boolean>,
    private val stateC: MutableState<PlaceShareReference>,
    private val stateD: MutableState<Int?>,
    private val onDone: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not passed on, so resolvePlaceShare runs in the caller's coroutine.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        resolvePlaceShare(
            action,
            api,
            key,
            stateA,
            stateB,
            stateC,
            stateD,
            onDone,
            false,
            true,
        )
    }
}
