/*
 * Drives the parking card of a road-book day through the launched activity and checks each step
 * against what the core has stored for the trip. Setup creates the trip through the core client.
 * It grants location permissions and launches MainActivity, then clicks through consent and the
 * trips tab into that trip. Helpers wait on test tags before acting, and inList scrolls the
 * segment list because parking controls can sit outside the viewport. fix feeds a GPS location
 * through the location manager's shadow only after the app has asked for updates. saved() reads
 * the stored state by canvasId.
 */
package app.jalvenor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpParkingState
import com.ixtanor.ui.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInWechat

/**
 * The parking spot on a road book's day as the shell opens it (MainActivity, signed in, a created
 * self-drive trip): a spot saved from a location fix (Robolectric's location manager gives it) shows,
 * is shared through the place share sheet (to WeChat, stubs.StandInWechat standing in for the app) and is cleared; a spot saved over another one asks which
 * one holds.
 */
@RunWith(RobolectricTestRunner::class)
class ParkingTest {
    /**
     * An empty rule: ActivityScenario launches the activity in setup, and the rule only finds and
     * drives its Compose nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Null until setup launches the activity, so locationManager may only be called after launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Filled by setup from the finished creation and used both in the trips-list tag and for
     * parking reads.
     */
    private var canvasId = ""

    @Before
    fun openARoadBook() {
        // Runs the core calls synchronously before any UI exists, so the trip is already listed
        // when the activity opens.
        canvasId = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("自驾 杭州 西湖 灵隐寺", null)
            var creation = started
            // Re-polls with the first task id until the state equals 4, after which canvasId must
            // be non-null or !! throws.
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        // Granted before launch, so the activity's location code finds both permissions held.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        // Both first-launch markers are cleared so the launch is not treated as a first one.
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        // Done after launch because it targets the activity's own location manager, which is only
        // reachable through the scenario.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** The location manager the activity's code gets. */
    private fun locationManager(): LocationManager {
        var manager: LocationManager? = null
        // onActivity runs its block synchronously on the main thread, so manager is set before the
        // return reads it.
        scenario!!.onActivity { manager = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
        return manager!!
    }

    /**
     * waitUntil throws after 10 s with no match; onAllNodes is used because zero matches is not an
     * error while waiting.
     */
    private fun waitFor(tag: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(tag: String) {
        waitFor(tag)
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    /** Waits until the day's list holds [tag], scrolled into view. */
    private fun inList(tag: String) = compose.waitUntil(10_000) {
        // Either scroll throws while the node is not yet composed, and runCatching turns that into
        // false so the wait retries.
        runCatching { compose.onNode(hasTestTag("rb.segments")).performScrollToNode(hasTestTag(tag)); compose.onNode(hasTestTag(tag)).performScrollTo() }.isSuccess
    }

    private fun clickInList(tag: String) {
        inList(tag)
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    /** Once the app listens to the phone's GPS, it reports a precise fix at [lat], [lng]. */
    private fun fix(lat: Double, lng: Double) {
        // A simulated location sent before the app requests GPS updates would reach no listener.
        compose.waitUntil(10_000) { shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        shadowOf(locationManager()).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lng
                // An accuracy of 8 m and current wall-clock and elapsed-realtime stamps make the
                // fix read as precise and current.
                accuracy = 8f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
        compose.waitForIdle()
    }

    private fun saved(): XpParkingState = runBlocking { standInClient(context).parkingGet(canvasId) }

    private fun openMenuAndPick(tag: String) {
        // Clear and update sit in the card's overflow menu, so the menu button is scrolled to and
        // opened first.
        clickInList("rb.parking.more")
        click(tag)
    }

    @Test
    fun aSpotSavedFromAFixShowsIsSharedAndIsCleared() {
        // Installed before sharing so a WeChat target exists for the share intent.
        StandInWechat.install(RuntimeEnvironment.getApplication())
        clickInList("rb.parking.record")
        fix(30.2590, 120.1300)
        // The share button appears only once a spot is saved, so this waits for the fix to be
        // stored.
        inList("rb.parking.share")
        compose.onNode(hasTestTag("rb.parking")).assertExists()
        assertEquals(30.2590, saved().point!!.latitude, 1e-9)

        clickInList("rb.parking.share")
        waitFor("place.share.name")
        click("place.share.confirm")
        compose.onNode(hasText(context.getString(R.string.wechat_disclosure_accept))).performClick()
        var sent: Intent? = null
        compose.waitUntil(10_000) {
            // Each poll idles the main looper, then drains started activities. nextStartedActivity
            // returns null when none remain, which ends the sequence.
            shadowOf(Looper.getMainLooper()).idle()
            sent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.packageName == "com.tencent.mm" && it.getIntExtra("_wxapi_command_type", 0) == 2 }
            sent != null
        }
        // Rebuilds the SDK request from the intent extras to read the shared URL.
        val link = (SendMessageToWX.Req(sent!!.extras).message.mediaObject as WXWebpageObject).webpageUrl
        assertTrue(link, link.contains("/s/"))

        openMenuAndPick("rb.parking.menu.clear")
        click("rb.parking.confirm")
        inList("rb.parking.record")
        assertNull(saved().point)
    }

    @Test
    fun aSpotSavedOverAnotherAsksWhichHolds() {
        clickInList("rb.parking.record")
        fix(30.2590, 120.1300)
        inList("rb.parking.share")

        // After update is confirmed, the second fix at 30.2601 lands on the saved spot and the
        // core reports CONFLICT.
        openMenuAndPick("rb.parking.menu.update")
        click("rb.parking.confirm")
        fix(30.2601, 120.1411)
        inList("rb.parking.keep")
        compose.onNode(hasTestTag("rb.parking.keep")).assert(hasText(context.getString(R.string.parking_save)))
        assertEquals(XpParkingState.CONFLICT, saved().syncState)
        // A conflict not yet clear offers to resolve it, not to clear a synced spot.
        inList("rb.parking.returned")
        compose.onNode(hasTestTag("rb.parking.returned")).assert(hasText(context.getString(R.string.parking_action_mark_conflict)))

        // Keeping resolves the conflict to SYNCED with the second fix's latitude, 30.2601.
        clickInList("rb.parking.keep")
        inList("rb.parking.share")
        val kept = saved()
        assertEquals(XpParkingState.SYNCED, kept.syncState)
        assertEquals(30.2601, kept.point!!.latitude, 1e-9)
    }
}
