/*
 * Builds a PreviewState with fixed arguments and steps it frame by frame through nextFrame with a
 * time in milliseconds. Layouts are fed in through applyCanvas. The tests check the stage at each
 * frame, and that a layout is taken only when its canvas id matches the state's.
 */
package app.zalvera

import androidx.compose.ui.geometry.Rect
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The article-to-trip intro transition that the trips list holds as its current transition. */
@RunWith(RobolectricTestRunner::class)
class PreviewStateTest {
    /**
     * Only the phase varies between tests; the article id "a1" appears twice, with one Card and
     * the list [1].
     */
    private fun transition(phase: ArticleStatus) = PreviewState(
        "a1", 0L, phase, "a1", 1L,
        listOf(Card(emptyList(), "", true, null)),
        listOf(1), false, false, JalvenorLogger(),
    )

    private fun canvas(): XpCanvas = XpCanvas().apply {
        canvasId = "c1"
        hasDisplay = true
        days = listOf(XpCanvasDay().apply { dayId = "d1" })
    }

    @Test
    fun aContinuedTripWaitsForItsLayoutThenFadesOutIn300Ms() {
        val state = transition(ArticleStatus.Continued)
        state.canvasId = "c1"
        // With no layout applied, a frame at 100 stays in WaitingForTarget.
        assertEquals(Stage.WaitingForTarget, state.nextFrame(100, false).stage)

        state.applyCanvas(canvas(), TargetLayout(Rect(0f, 0f, 100f, 40f), emptyMap(), null))
        // After the layout for "c1" is applied, the frame at 250 is in FirstDay and not finished,
        // while the frame at 400 is finished.
        val fading = state.nextFrame(250, false)
        assertEquals(Stage.FirstDay, fading.stage)
        assertFalse(fading.isFinished)
        assertTrue(state.nextFrame(400, false).isFinished)
    }

    @Test
    fun aLayoutForAnotherCanvasIsNotTaken() {
        val state = transition(ArticleStatus.Continued)
        state.canvasId = "other"
        // The state expects "other", but the canvas is "c1".
        state.applyCanvas(canvas(), TargetLayout(Rect(0f, 0f, 100f, 40f), emptyMap(), null))

        // The mismatched layout leaves measured false, so even a frame at 1000 keeps waiting.
        assertFalse(state.measured)
        assertEquals(Stage.WaitingForTarget, state.nextFrame(1000, false).stage)
    }
}
