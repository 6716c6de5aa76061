/*
 * Drives the reminder sheet and calendar sync of a trip opened in MainActivity, on a tall 360dp by
 * 1600dp window. trip() signs in through standInClient, creates the trip, optionally subscribes
 * its reminders, fetches its reservation targets and opens it; open() then shows the sheet and
 * waits for every target's sale row. Tests set and cancel a sale reminder, see an open sale
 * refused, and sync a subscribed reminder into a calendar inserted into StandInCalendar, once with
 * StandInWechat installed and once without. The core's side is checked through reminderList on the
 * test's client.
 */
package app.reminder

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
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
import app.R
import app.ledger.ui2.saleStartText
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpReminderItem
import com.ixtanor.core.shared.XpReservationTarget
import com.ixtanor.ui.MainActivity
import java.time.LocalDate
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
import stubs.StandInCalendar
import stubs.StandInWechat

/**
 * The reminder sheet of a created trip as a user opens it: MainActivity, signed in, the trip tapped
 * in the trips tab, the trip screen's reminder entry in its top bar; over the native-core stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w360dp-h1600dp")
class ReminderSheetTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One client per test instance: trip() and reminders() both go through it.
     */
    private val client = standInClient(context)
    /**
     * Set by trip(); reminders() throws if called before it.
     */
    private lateinit var canvasId: String
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    /** Creates the trip (its reminders subscribed when [subscribe]) and opens it; gives the trip's booking targets. */
    private fun trip(request: String, subscribe: Boolean = false): List<XpReservationTarget> {
        val (created, targets) = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart(request, null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            // Subscribing happens before the activity launches, so the trip opens with its
            // reminders subscribed.
            if (subscribe) client.reminderSubscribe()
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
        return targets
    }

    /** Creates the trip and opens its reminder sheet from the trip screen; gives the trip's booking targets. */
    private fun open(request: String): List<XpReservationTarget> = trip(request).also { targets ->
        click("canvas.reminders")
        // Waits until each target's sale row is composed; an empty target list passes at once.
        until { targets.all { shown("reservation.sale.${it.poiId}") } }
    }

    /** A calendar of the device (the stand-in calendar provider's), as an account's sync puts it there; gives its id. */
    private fun calendar(): String {
        // Registers StandInCalendar under the calendar authority, so CalendarContract URIs on the
        // content resolver reach it.
        Robolectric.setupContentProvider(StandInCalendar::class.java, CalendarContract.AUTHORITY)
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "旅行")
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        }
        // The new calendar's id is the returned URI's last path segment.
        return context.contentResolver.insert(CalendarContract.Calendars.CONTENT_URI, values)!!.lastPathSegment!!
    }

    /** The calendar's events, as title and start. */
    private fun events(calendarId: String): List<Pair<String, Long>> = context.contentResolver.query(
        CalendarContract.Events.CONTENT_URI,
        arrayOf(CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART),
        "${CalendarContract.Events.CALENDAR_ID} = ?", arrayOf(calendarId), null,
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to c.getLong(1) else null }.toList() }

    /** Taps the top bar's calendar sync and picks [calendarId]. */
    private fun sync(calendarId: String) {
        click("canvas.reminders.sync")
        // click waits for the calendar's entry, so it is tapped only once the picker lists it.
        click("canvas.calendar.$calendarId")
    }

    /** The first sync asks for the SDK terms; once they are accepted, the sync is tapped again. */
    private fun acceptTermsAndSync(calendarId: String) {
        sync(calendarId)
        // The accept button is found by its localized text, not by a tag.
        val accept = hasText(context.getString(R.string.wechat_disclosure_accept))
        until { compose.onAllNodes(accept).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(accept).performClick()
        compose.waitForIdle()
        sync(calendarId)
    }

    private fun click(tag: String) {
        until { shown(tag) }
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    /** The reminders the core holds for the trip. */
    private fun reminders(): List<XpReminderItem> = runBlocking { client.reminderList(canvasId).items }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    /**
     * useUnmergedTree finds tags on children whose semantics are merged into a parent.
     */
    private fun shown(tag: String) = compose.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Scrolls the sheet until the tagged node is composed, then gives that node for assertions, so
     * rows further down the sheet can be checked.
     */
    private fun listed(tag: String) = compose.onNodeWithTag("reminder.sheet", useUnmergedTree = true)
        .performScrollToNode(hasTestTag(tag)).let { compose.onNodeWithTag(tag, useUnmergedTree = true) }

    @Test
    fun aMuseumAndATrainAreBookedAndTheirReminderIsSetAndCancelled() {
        // The targets come back in the order the request names them: museum, then train.
        val targets = open("北京 2天 2099-05-01 国家博物馆 京沪高铁")
        assertEquals(listOf("国家博物馆", "京沪高铁"), targets.map { it.poiName })
        val (museum, train) = targets
        // Counted from the trip day in the request, the museum's sale opens a week before and the
        // train's six days before, at midnight UTC+8; saleStartText formats them as the sheet
        // shows them.
        val museumSale = saleStartText(OffsetDateTime.parse("2099-04-24T00:00+08:00").toInstant().toEpochMilli())
        listed("reservation.sale.${museum.poiId}").assertTextContains(museumSale, substring = true)
        listed("reservation.sale.${train.poiId}").assertTextContains(
            saleStartText(OffsetDateTime.parse("2099-04-25T00:00+08:00").toInstant().toEpochMilli()), substring = true,
        )

        listed("reservation.remind.${museum.poiId}").performClick()
        until { shown("reminder.message") }
        listed("reminder.message").assertTextContains("已设置开售提醒")
        // single fails unless exactly one museum reminder exists in the core.
        val reminder = reminders().single { it.poiName == "国家博物馆" }
        listed("reminder.item.${reminder.id}").assert(hasAnyDescendant(hasText(museumSale, substring = true)))

        listed("reminder.cancel.${reminder.id}").performClick()
        // After the row goes, the core's list holds only the train's reminder.
        until { !shown("reminder.item.${reminder.id}") }
        assertEquals(listOf("京沪高铁"), reminders().map { it.poiName })
    }

    @Test
    fun aReminderForASaleAlreadyStartedIsRefusedWithTheCoresMessage() {
        // A trip in three days: its sale opened a week before it, four days ago.
        val museum = open("上海 1天 ${LocalDate.now().plusDays(3)} 上海博物馆").single()

        listed("reservation.remind.${museum.poiId}").performClick()
        until { shown("reminder.message") }
        listed("reminder.message").assertTextContains("已经开售，无需提醒")
        // The refusal leaves the core with no reminder at all.
        assertEquals(emptyList<Any>(), reminders())
    }

    @Test
    fun theTopBarSyncPutsASubscribedReminderIntoTheCalendarOnce() {
        // Installed before the trip opens; the last test leaves it out and gets
        // reminder_app_unavailable instead.
        StandInWechat.install(RuntimeEnvironment.getApplication())
        // The calendar exists before the trip opens, so the sync's picker can list it.
        val calendarId = calendar()
        trip("北京 1天 2099-05-01 国家博物馆", subscribe = true)
        // With subscribe set, this trip yields exactly one reminder.
        val reminder = reminders().single()

        acceptTermsAndSync(calendarId)
        until { events(calendarId).isNotEmpty() }
        // A second sync of the same calendar adds no copy: the calendar still holds one event,
        // titled with the museum and starting at bookableFromMs.
        sync(calendarId)
        compose.waitForIdle()
        assertEquals(listOf("国家博物馆" to reminder.bookableFromMs), events(calendarId))
    }

    @Test
    fun withoutTheAppTheSyncIsRefusedWithTheCodesMessage() {
        val calendarId = calendar()
        trip("北京 1天 2099-05-01 国家博物馆", subscribe = true)

        acceptTermsAndSync(calendarId)
        // The calendar stays empty after the refusal.
        until { compose.onAllNodes(hasText(context.getString(R.string.reminder_app_unavailable))).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(emptyList<Any>(), events(calendarId))
    }
}
