package app.reminder

import android.content.Context
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.ledger.ui2.saleStartText
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpReminderItem
import com.ixtanor.core.shared.XpReservationTarget
import com.ixtanor.ui.MainActivity
import java.time.OffsetDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The reminder sheet of a created trip as a user opens it: MainActivity, signed in, the trip tapped
 * in the trips tab, the trip screen's reminder entry in its top bar; over the native-core stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ReminderSheetTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private val client = standInClient(context)
    private lateinit var canvasId: String
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    /** Creates the trip and opens its reminder sheet from the trip screen; gives the trip's booking targets. */
    private fun open(request: String): List<XpReservationTarget> {
        val (created, targets) = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart(request, null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!! to client.reservationTargets(creation.canvasId!!).targets
        }
        canvasId = created
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
        click("canvas.reminders")
        until { targets.all { shown("reservation.sale.${it.poiId}") } }
        return targets
    }

    private fun click(tag: String) {
        until { shown(tag) }
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    /** The reminders the core holds for the trip. */
    private fun reminders(): List<XpReminderItem> = runBlocking { client.reminderList(canvasId).items }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    private fun shown(tag: String) = compose.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun listed(tag: String) = compose.onNodeWithTag("reminder.sheet", useUnmergedTree = true)
        .performScrollToNode(hasTestTag(tag)).let { compose.onNodeWithTag(tag, useUnmergedTree = true) }

    @Test
    fun aMuseumAndATrainAreBookedAndTheirReminderIsSetAndCancelled() {
        val targets = open("北京 2天 2099-05-01 国家博物馆 京沪高铁")
        assertEquals(listOf("国家博物馆", "京沪高铁"), targets.map { it.poiName })
        val (museum, train) = targets
        val museumSale = saleStartText(OffsetDateTime.parse("2099-04-24T00:00+08:00").toInstant().toEpochMilli())
        listed("reservation.sale.${museum.poiId}").assertTextContains(museumSale, substring = true)
        listed("reservation.sale.${train.poiId}").assertTextContains(
            saleStartText(OffsetDateTime.parse("2099-04-25T00:00+08:00").toInstant().toEpochMilli()), substring = true,
        )

        listed("reservation.remind.${museum.poiId}").performClick()
        until { shown("reminder.message") }
        listed("reminder.message").assertTextContains("已设置开售提醒")
        val reminder = reminders().single { it.poiName == "国家博物馆" }
        listed("reminder.item.${reminder.id}").assert(hasAnyDescendant(hasText(museumSale, substring = true)))

        listed("reminder.cancel.${reminder.id}").performClick()
        until { !shown("reminder.item.${reminder.id}") }
        assertEquals(listOf("京沪高铁"), reminders().map { it.poiName })
    }

    @Test
    fun aReminderForASaleAlreadyStartedIsRefusedWithTheCoresMessage() {
        // A trip long past: its sale opened a week before it.
        val museum = open("上海 1天 1969-06-01 上海博物馆").single()

        listed("reservation.remind.${museum.poiId}").performClick()
        until { shown("reminder.message") }
        listed("reminder.message").assertTextContains("SALE_ALREADY_STARTED")
        assertEquals(emptyList<Any>(), reminders())
    }
}
