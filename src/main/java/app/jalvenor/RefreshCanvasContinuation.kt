/*
 * Suspends on fetchEditableCanvas and hands back its canvas, possibly null.
 */
package app.jalvenor

import com.ixtanor.core.shared.XpCanvas

internal suspend fun CanvasDetailViewModel.refreshCanvasContinuation(): XpCanvas? {
    return fetchEditableCanvas()
}
