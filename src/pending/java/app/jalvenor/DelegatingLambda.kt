/*
 * Wraps a call to JalvenorCanvasSection in a no-argument composable invoke, passing owner, tag,
 * enabled, action and content on unchanged, so the section can be handed on as a Function0<Unit>.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import app.jalvenor.ui.JalvenorCanvasSection

internal class DelegatingLambda(
    private val owner: CanvasDetailViewModel,
    private val tag: String,
    private val enabled: Boolean,
    private val action: () -> Unit,
    private val content: (JalvenorThemeSpec) -> Unit,
    changed: Int,
    private val defaultMask: Int,
    private val variant: Int,
) : Function0<Unit> {
    @Composable
    override fun invoke() {
        JalvenorCanvasSection(owner, tag, enabled, action, content)
    }
}
