/*
 * Handles a sheet click in one of two ways fixed by the constructor used: kind 0 passes its stored
 * states to runSearch, and kind 1 shares the bitmap in bitmapState through WechatRuntime. For kind
 * 1, a missing runtime or consent request writes a fixed value into messageState. Otherwise a
 * generation is read, and the share either starts at once or, while consent is missing, the
 * consent request goes to detailState and a deferred WechatShareAction goes to resultState.
 */
package app.jalvenor

import android.graphics.Bitmap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ui.support.runSearch
import com.ixtanor.core.auth.ShareAnchor
import com.ixtanor.core.auth.WechatRuntime
import kotlinx.coroutines.CoroutineScope

internal class SheetActionReference : Function0<Unit> {
    /**
     * Set only by the constructors, 1 for the WechatRuntime form and 0 for the search form, and
     * invoke branches on it.
     */
    private val kind: Int
    private val coroutineScope: CoroutineScope
    private val bitmapState: MutableState<Any?>
    private val target: Any?
    private val messageState: MutableState<Any?>
    private val detailState: MutableState<Any?>
    private val stateA: MutableState<Any?>
    private val stateB: MutableState<Any?>
    /**
     * Typed Any? because kind 0 stores an Action2 and kind 1 a MutableState, and invoke casts it
     * according to kind.
     */
    private val resultState: Any?

    constructor(
        target2: WechatRuntime?,
        bitmapState: MutableState<Any?>,
        messageState: MutableState<Any?>,
        detailState: MutableState<Any?>,
        coroutineScope: CoroutineScope,
        stateA: MutableState<Any?>,
        stateB: MutableState<Any?>,
        resultState: MutableState<Any?>,
    ) {
        this.kind = 1
        this.target = target2
        this.bitmapState = bitmapState
        this.messageState = messageState
        this.detailState = detailState
        this.coroutineScope = coroutineScope
        this.stateA = stateA
        this.stateB = stateB
        this.resultState = resultState
    }

    /**
     * Arguments land in shifted fields, with message in target, detail in messageState and
     * coroutineScope in detailState, which is the order runSearch receives them in.
     */
    constructor(target: CoroutineScope, bitmapState: MutableState<Any?>, message: MutableIntState, detail: MutableState<Any?>, coroutineScope: MutableState<Any?>, stateA: MutableState<Any?>, stateB: MutableState<Any?>, resultState2: Action2) {
        this.kind = 0
        this.coroutineScope = target
        this.bitmapState = bitmapState
        this.target = message
        this.messageState = detail
        this.detailState = coroutineScope
        this.stateA = stateA
        this.stateB = stateB
        this.resultState = resultState2
    }

    override fun invoke() {
        if (this.kind == 0) {
            runSearch(coroutineScope, bitmapState, target as MutableIntState, messageState, detailState, stateA, stateB, resultState as Action2)
            return Unit
        }
        // 无位图时 no-op
        val bmp2 = bitmapState.value as Bitmap? ?: return
        // 先取 generation；尚未同意时暂存待办，否则直接分享
        val shareAction = target as WechatRuntime?;
        var actOrNull: ShareAnchor?
        if (shareAction == null) { actOrNull = null; } else { actOrNull = shareAction.createConsentRequest(); }
        val share = actOrNull
        if (shareAction == null || share == null) { 
            // Reached when the runtime is null or createConsentRequest returns null, and no share
            // starts.
            messageState.value = 2131624473
         } else {
            val generation = shareAction.generationProvider.invoke().toLong()
            // The deferred action keeps the generation read at click time.
            if (shareAction.isNotConsented()) { detailState.value = share; (resultState as MutableState<Any?>).value = app.collab.WechatShareAction(generation, shareAction, stateA, messageState, stateB, coroutineScope, bmp2); 
         } else { app.poster.startWechatShare(generation, shareAction, stateA, messageState, stateB, coroutineScope, bmp2); 
         };
         };
        return Unit
    }
}
