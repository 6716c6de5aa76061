/*
 * Handles a draft row action. Modes 0 and 1 retry saving the draft. Any other mode launches a
 * discard, but only when the draft has both a target key and a field.
 */
package app.jalvenor

import androidx.lifecycle.viewModelScope
import com.ixtanor.core.shared.XpDraftView
import kotlinx.coroutines.launch

/**
 * 草稿行的动作，由 mode 分派：0、1 调 retryDraftSave；
 * 其余在 targetKey 与 field 都非空时于 viewModelScope 中启动协程。
 */
class XpDraftClickLambda(
    private val viewModel: CanvasDetailViewModel,
    private val draftView: XpDraftView,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0, 1 -> viewModel.retryDraftSave(draftView)
            else -> {
                val targetKey = draftView.targetKey
                if (targetKey != null) {
                    val field = draftView.field
                    if (field != null) {
                        // The coroutine runs in viewModelScope, so it is cancelled when the view
                        // model is cleared.
                        viewModel.viewModelScope.launch { viewModel.applyDraftDiscard(draftView) }
                    }
                }
            }
        }
    }
}
