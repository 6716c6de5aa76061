package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreClientApi
import kotlinx.coroutines.CoroutineScope

class ParkingSyncCoroutine(
    private val action: (Any?) -> Unit,
    private val api: CoreClientApi,
    private val key: String,
    private val stateA: MutableState<XpAutofillDraft?>,
    private val stateB: MutableState<ParkingMapSelection?>,
    private val stateC: MutableState<Boolean>,
    private val stateD: MutableState<Boolean>,
    private val onDone: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // The scope p1 is not passed on. The last two flags are always false then true, in that
        // order.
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
