/*
 * Runs as a suspend step that waits on an optional gate job, drops stale draft flushes and picks
 * the edit to send. It then calls the API with or without an analytics attempt.
 */
package app.jalvenor

import app.ui.DispatchLambda
import app.trip.ui.DeferredAction2
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpAnalyticsAttempt
import com.ixtanor.core.shared.XpEdit
import kotlinx.coroutines.Job

/**
 * 保存编辑到云端，成功后用返回的 canvas 替换本地缓存，
 * 失败时展示错误并回落到 [JalvenorViewModel.loadCachedCanvas] 拉取权威内容。
 *
 * 编辑来源依次为 [op2]、[op] 指定的行程日（生成确认该日的编辑）、[op3]。
 * [draftFlush] 为 true 时，仅当同一轮草稿（[burstStart]）仍待保存时才提交。
 */
suspend fun saveDayEdit(
    gate: Job?,
    draftFlush: Boolean,
    dayEditor: JalvenorViewModel,
    burstStart: Long?,
    op2: DeferredAction2?,
    op: String?,
    op3: XpEdit,
    onComplete: XpAnalyticsAttempt?,
    action: DispatchLambda?,
) {
    if (gate != null) {
        gate.join()
    }
    // A draft flush is dropped when nothing is pending or a newer burst has started. For example,
    // burstStart 100 against draftBurstStart 250 returns without sending.
    if (draftFlush && (!dayEditor.isDraftPending || dayEditor.draftBurstStart != burstStart)) {
        return
    }
    if (draftFlush) {
        // draftFlushState is cleared before the edit is chosen, so it stays cleared even if a
        // later step returns early.
        dayEditor.draftFlushState.value = null
    }
    val sending: XpEdit
    val it = op2
    if (it != null) {
        sending = it.invoke() ?: return
    } else if (op != null) {
        val ref = dayEditor.getCanvas() ?: return
        val cv = ref.takeIf { c -> c.kind == ContentKind.TRIP && c.canEdit && !c.isPublic } ?: return
        // singleOrNull returns null for zero days or for several days with this id, so the edit is
        // sent only for exactly one match.
        val targetDay = cv.days.singleOrNull { day -> day.dayId == op } ?: return
        sending = XpEdit(11).also { edit -> edit.dayIndex = targetDay.index }
    } else {
        sending = op3
    }
    try {
        val canvas = if (onComplete == null) {
            dayEditor.api.mutateField(dayEditor.canvasId(), sending)
        } else {
            dayEditor.api.mutateField(dayEditor.canvasId(), sending, onComplete)
        }
        dayEditor.replaceCanvas(canvas)
        dayEditor.setError(message = null)
        if (action != null) {
            action.invoke(canvas)
        }
    } catch (e: CoreException) {
        var displayMessage: String? = null
        val placesSwift = e.displayMessage
        if (placesSwift == null) {
            // The fallback text is chosen by op3's kind even when op2 or op supplied the edit.
            // With no display message and any other kind, setError receives null.
            if (op3.kind == 10) {
                displayMessage = when (e.category) {
                    CoreErrorCategory.CONFLICT -> "行程已更新，核对后重试"
                    CoreErrorCategory.FORBIDDEN_WRITE -> "无法保存，请检查内容"
                    else -> "保存失败，请重试"
                }
            }
        } else {
            displayMessage = placesSwift
        }
        val r = displayMessage
        dayEditor.setError(message = r)
        dayEditor.loadCachedCanvas()
    }
}
