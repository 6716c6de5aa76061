package app.jalvenor

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import app.canvas.TripsApp
import com.ixtanor.core.shared.EditKind
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A road-book day as the shell opens it (MainActivity, signed in, a self-drive trip the core plans
 * as a road book): a stop's menu opens its memo, whose editor saves the memo into the core and
 * takes dictation; a list left scrolled away from the current segment returns to it.
 */
@RunWith(RobolectricTestRunner::class)
class RoadBookDayTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }
    private var scenario: ActivityScenario<MainActivity>? = null
    private var canvasId = ""

    @After
    fun close() {
        scenario?.close()
    }

    private fun coreMemo(stopKey: String) = runBlocking { app.client.fetchEditableSnapshot(canvasId) }
        .days[0].stops.first { it.occurrenceId == stopKey }.memo

    private fun openRoadBook(request: String, firstMemo: String? = null) {
        app.signedIn(consented = false)
        canvasId = app.trip(request)
        // A memo the first stop already has, as written on another device.
        if (firstMemo != null) runBlocking {
            app.client.mutateField(canvasId, XpEdit(EditKind.RB_ACTIVITY_MEMO).also {
                it.dayIndex = 0
                it.targetId = "$canvasId-1-1-o"
                it.stringValue = firstMemo
            })
        }
        scenario = app.openTrip(canvasId)
    }

    /** Opens the road book's first stop's memo in its editor; returns the stop's key. */
    private fun openMemoEditor(memo: String? = null): String {
        openRoadBook("自驾 杭州 西湖 灵隐寺 千岛湖", memo)
        val stopKey = "$canvasId-1-1-o"
        app.clickInList("rb.memo.more.$stopKey")
        app.click("rb.menu.memo.$stopKey")
        app.click("memo.reader.edit")
        app.await("memo.editor.text")
        return stopKey
    }

    @Test
    fun aStopsMemoIsWrittenInItsSheetAndSaved() {
        val stopKey = openMemoEditor()
        compose.onNode(hasTestTag("memo.editor.text")).performTextReplacement("停车场在北门")
        app.click("memo.editor.save")
        // The saved memo closes the sheet and shows under the stop.
        app.waitFor { !app.shown("memo.editor.title") }
        app.waitFor { compose.onAllNodes(hasTestTag("rb.memo.summary.$stopKey") and hasText("停车场在北门")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("停车场在北门", coreMemo(stopKey))
    }

    @Test
    fun clearingAStopsMemoSavesItEmpty() {
        val stopKey = openMemoEditor("带上门票")
        app.click("memo.editor.more")
        // The menu entry's tag sits on its label, inside the entry's merged node.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("memo.editor.menu.clear"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("memo.editor.menu.clear"), useUnmergedTree = true).performClick()
        app.click("memo.delete.confirm")
        app.waitFor { !app.shown("memo.editor.title") }
        assertEquals("", coreMemo(stopKey) ?: "")
        assertTrue(!app.shown("rb.memo.summary.$stopKey"))
    }

    @Test
    fun dictationAddsToTheTypedMemo() {
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val stopKey = openMemoEditor()
        compose.onNode(hasTestTag("memo.editor.text")).performTextReplacement("北门")
        app.click("memo.voice.start")
        app.waitFor { app.shownText("录音中 00:00") }
        // Three seconds of speech (the device's clock), shown by the recording's timer.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            compose.mainClock.advanceTimeBy(1_000)
        }
        compose.onNode(hasText("录音中 00:03")).assertExists()
        app.click("memo.voice.stop")
        // The core's voice op answers from the recording (its length), after the typed text.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasTestTag("memo.editor.text") and hasText("北门 语音 3.", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        app.click("memo.editor.save")
        compose.waitUntil(10_000) { coreMemo(stopKey)?.startsWith("北门 语音 3.") == true }
    }

    @Test
    fun aListLeftAwayFromTheCurrentSegmentReturnsToItAfterItsCountdown() {
        openRoadBook("自驾 杭州 西湖 灵隐寺 千岛湖 乌镇 西塘 南浔")
        app.await("rb.current")
        // Five segments after the parking card: the last one's end leaves the current (first) out of view.
        // The clock moves only as the test says, so the countdown is seen as it runs.
        compose.mainClock.autoAdvance = false
        compose.onNode(hasTestTag("rb.segments")).performScrollToIndex(5)
        repeat(3) { compose.mainClock.advanceTimeByFrame() }
        compose.onNode(hasTestTag("rb.idle-countdown.text") and hasText("15 秒后回到当前路段")).assertExists()
        assertTrue(!app.shown("rb.current"))
        // Left alone, the 15 s run down and the list scrolls back to the current segment.
        repeat(16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            compose.mainClock.advanceTimeBy(1_000)
        }
        compose.mainClock.autoAdvance = true
        app.await("rb.current")
        app.waitFor { !app.shown("rb.idle-countdown.text") }
    }

    /** Runs the main looper and the frames (the clock held) until [condition] holds. */
    private fun settle(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeByFrame()
        }
        assertTrue(condition())
    }

    @Test
    fun eachRoadBookDayKeepsItsPlaceInTheList() {
        openRoadBook("自驾 杭州 2天 西湖 灵隐寺 千岛湖 乌镇 西塘 南浔 莫干山 安吉 绍兴 宁波")
        app.await("rb.current")
        // Day 1's list is left at its third segment (the clock held, so its countdown does not
        // bring it back); day 2, not seen yet, opens at its top (its parking card).
        compose.mainClock.autoAdvance = false
        compose.onNode(hasTestTag("rb.segments")).performScrollToIndex(3)
        settle { app.shown("rb.segment.2") && !app.shown("rb.current") }
        compose.onNode(hasTestTag("rb.day.2")).performClick()
        settle { app.shown("rb.parking") }
        compose.onNode(hasTestTag("rb.day.1")).performClick()
        settle { app.shown("rb.segment.2") && !app.shown("rb.current") }
        compose.mainClock.autoAdvance = true
    }
}
