/*
 * Tests MainActivity's trips tab under Robolectric and Compose. Before each test, newProcess
 * resets process-wide objects, androidx.startup initializers run, one account is signed in, two
 * trips in different cities are created, and the canvas list is kept in items. Tests then launch
 * the activity, wait until every item's card is on screen, and check analytics and image caching.
 * Analytics events are read back from the core's JSON store and told apart by op number. Photos
 * are looked up in Coil's memory and disk caches under the key ThumbnailKeyer computes for a
 * request built the same way as a card's.
 */
package app.elnotra

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.trip.ui2.standInClient
import coil.Coil
import coil.memory.MemoryCache
import coil.request.Options
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.AnalyticsLaunchType
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.ui.MainActivity
import dalvorix.AnalyticsQueue
import dalvorix.ForegroundState
import dalvorix.PageTracker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowLooper
import stubs.AnalyticsArea
import stubs.AnalyticsEvent
import stubs.Store
import java.io.File

/**
 * The trips tab's cards, signed in with two trips in two cities: their city photos come through
 * the app's image loader (TravelAgentApp.newImageLoader) from the stand-in core, and page tracking
 * and launch analytics reach the core's analytics ops, which the stand-in keeps in analytics.json.
 */
@RunWith(RobolectricTestRunner::class)
class TripCardsTest {
    /**
     * An empty rule: ActivityScenario launches the activity, and the rule only gives access to the
     * Compose nodes it shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    private lateinit var items: List<XpCanvasListItem>

    @Before
    fun signedInWithTwoTrips() {
        // The reset runs before the startup provider, so initializers start from cleared flags and
        // an empty analytics queue.
        newProcess()
        // Running InitializationProvider under this authority makes the androidx.startup
        // initializers run, as they would at process start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        val client = standInClient(context)
        items = runBlocking {
            client.authLoginEmail("mei@example.com", "482913")
            for (words in listOf("杭州 2天 西湖", "成都 2天 宽窄巷子")) {
                val started = client.tripCreateStart(words)
                // The loop body is empty: only the state is polled until it equals 4, and the ids
                // come afterwards from canvasList.
                while (client.tripCreatePoll(started.taskId).state != 4) Unit
            }
            client.canvasList().items
        }
    }

    /** What a new process starts from: no launch noted, no image loader built, no launch queued. */
    private fun newProcess() {
        // Both launch flags are cleared, so the first-launch state is the same on every call.
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        // Coil.reset drops the singleton loader, so the next Coil.imageLoader call builds a new
        // one with an empty memory cache. Files under filesDir, including the disk cache, are not
        // touched, and the first test relies on that.
        Coil.reset()
        // AnalyticsQueue keeps its state across tests in the same JVM. Without this reset, a
        // second launch would start with the previous launch's pending events, client and
        // foreground state.
        AnalyticsQueue.apply {
            state = ForegroundState.NOT_FOREGROUND_YET
            startedActivities.clear()
            pending.clear()
            disabled = false
            client = null
            generationStamped = false
            active = false
        }
    }

    /**
     * onEnterAnimationComplete is called on the activity directly. The privacy tag is clicked only
     * when accept is true; the second launch in the disk test passes false after the first launch
     * accepted. The method returns once every item's card tag exists, or fails after 10 seconds.
     */
    private fun launch(accept: Boolean): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.onEnterAnimationComplete() }
        if (accept) click("privacy.accept")
        compose.waitUntil(10_000) { items.all { compose.onAllNodes(hasTestTag("trips.item.${it.id}")).fetchSemanticsNodes().isNotEmpty() } }
        return scenario
    }

    /**
     * Waits for the tag first, because onNode fails when no node, or more than one node, matches.
     */
    private fun click(tag: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag(tag)).performClick()
    }

    /**
     * Reads the whole analytics area from the store under filesDir/xingpu/standin on every call,
     * so each poll sees events written since the previous read.
     */
    private fun events(): List<AnalyticsEvent> =
        Store(File(context.filesDir, "xingpu/standin")).read("analytics", AnalyticsArea::class.java).events

    /** The key ThumbnailKeyer gives a card's photo. */
    private fun key(item: XpCanvasListItem): String {
        // !! fails the test for an item without a city thumbnail.
        val thumbnail = item.listCityThumbnail!!
        // A new CityImageSession with a new holder, the thumbnail url, ELNOTRA's THUMB kind and
        // the thumbnail version. The lookups below hit only if the app's cards give ThumbnailKeyer
        // these same inputs.
        val request = ElnoTraRequest(CityImageSession(standInClient(context), CityImageSessionHolder()), thumbnail.url, ElnoTraKind.THUMB, thumbnail.version)
        return ThumbnailKeyer().key(request, Options(context))
    }

    /**
     * Each poll idles the main looper so posted image work moves forward. The wait ends when every
     * item's key is in the current loader's memory cache.
     */
    private fun awaitPhotosInMemory() = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        val memory = Coil.imageLoader(context).memoryCache!!
        items.all { memory[MemoryCache.Key(key(it))] != null }
    }

    @Test
    fun theCardsLoadTheirCityPhotosThroughTheAppsLoaderAndALaterLaunchReadsThemFromDisk() {
        launch(accept = true).use { awaitPhotosInMemory() }
        // Events with op 57 carry a photo url in strings[0]. Comparing as sets ignores order and
        // repeated reads.
        val photoReads = events().filter { it.op == 57 }
        assertEquals(items.map { it.listCityThumbnail!!.url }.toSet(), photoReads.map { it.strings[0] }.toSet())
        // Two cities, two images, each on disk under its ThumbnailKeyer key.
        val disk = Coil.imageLoader(context).diskCache!!
        // !! fails if a photo was not written to disk under its key; each image is read fully as
        // bytes.
        val images = items.map { item -> disk.openSnapshot(key(item))!!.use { disk.fileSystem.read(it.data) { readByteArray() } } }
        // Different bytes show that each city got its own image rather than one shared file.
        assertNotEquals(images[0].toList(), images[1].toList())

        // A new process has an empty memory cache: the photos come from the disk cache, not the core.
        newProcess()
        launch(accept = false).use { awaitPhotosInMemory() }
        // An unchanged count of op 57 events means the second launch read no photo from the core.
        assertEquals(photoReads.size, events().count { it.op == 57 })
    }

    @Test
    fun aPhotoThatFailedOfflineLoadsWhenTheNetworkComesBack() {
        // The app starts with no network: the core can't fetch the cards' photos.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // The active network is captured before it is switched off, so the same network object can
        // be passed to the callbacks later.
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setDefaultNetworkActive(false)
        launch(accept = true).use { scenario ->
            repeat(5) { Thread.sleep(100); ShadowLooper.idleMainLooper(); compose.waitForIdle() }
            val memory = Coil.imageLoader(context).memoryCache!!
            assertTrue(items.none { memory[MemoryCache.Key(key(it))] != null })
            // The network comes back: each card fetches its photo again.
            shadowOf(connectivity).setDefaultNetworkActive(true)
            // The capabilities passed to the callbacks report the internet capability.
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // The callbacks run on the main thread through onActivity, over a copy of the
            // registered list.
            scenario.onActivity {
                shadowOf(connectivity).networkCallbacks.toList().forEach { it.onAvailable(network); it.onCapabilitiesChanged(network, capabilities) }
            }
            awaitPhotosInMemory()
        }
    }

    @Test
    fun openingTheAppRecordsTheColdLaunchThenTheVisibleListPage() {
        // Waits until an op 54 event is stored.
        launch(accept = true).use { compose.waitUntil(10_000) { events().any { it.op == 54 } } }
        // Photo reads (op 57) are excluded because their timing relative to the other events is
        // not fixed.
        val sent = events().filter { it.op != 57 }
        // Expected order: the op 74 event with the COLD launch code in ints[0], then op 54 with
        // the page name "canvas_list" and a single true.
        assertEquals(74, sent[0].op)
        assertEquals(AnalyticsLaunchType.COLD.code, sent[0].ints[0])
        assertEquals(54, sent[1].op)
        assertEquals(listOf("canvas_list"), sent[1].strings)
        assertEquals(listOf(true), sent[1].bools)
    }

    @Test
    fun theTrackerReportsALoadedDetailWithItsRevisionAndEachCanvasStateOncePerNavigation() {
        val tracker = PageTracker(standInClient(context))
        val canvas = XpCanvas().apply { canvasId = items[0].id }
        // A detail with a null revision yields no op 55 event: the first one stored carries
        // revision "3".
        tracker.onDetailLoaded(null)
        tracker.onDetailLoaded(3L)
        // Two equal non-syncing states and then a syncing one give exactly two state payloads,
        // false then true, so a repeated identical state is recorded once.
        tracker.onCanvasState(canvas, false)
        tracker.onCanvasState(canvas, false)
        tracker.onCanvasState(canvas, true)
        // The tracker's posted work reaches the core only once the main looper is idled.
        ShadowLooper.idleMainLooper()
        val sent = events().filter { it.op == 55 }
        assertEquals(listOf("canvas.detail_loaded", "canvas_workspace"), sent[0].strings)
        assertEquals("3", sent[0].props["revision"])
        val states = sent.drop(1).map { it.props["payload"] }
        // The payload must match this exact JSON text, including key order and the absence of
        // spaces.
        assertEquals(listOf(false, true).map { "{\"canvas_id\":\"${items[0].id}\",\"syncing\":$it}" }, states)
    }

    @Test
    fun openingTheAppThenATripRecordsTheLaunchThePageAndTheLoadedDetailInOrder() {
        launch(accept = true).use {
            click("trips.item.${items[0].id}")
            // Waits for the trip screen's list, then for the detail_loaded event that it triggers.
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("trip.items")).fetchSemanticsNodes().isNotEmpty() }
            compose.waitUntil(10_000) { events().any { it.op == 55 && it.strings[0] == "canvas.detail_loaded" } }
        }
        val sent = events().filter { it.op != 57 }
        assertEquals(listOf(74, 54), sent.take(2).map { it.op })
        assertEquals(listOf("canvas_list"), sent[1].strings)
        val loaded = sent.indexOfFirst { it.op == 55 && it.strings[0] == "canvas.detail_loaded" }
        // The detail event comes after the launch and list-page events, at index 2 or later.
        assertTrue(loaded > 1)
        assertEquals(listOf("canvas.detail_loaded", "canvas_workspace"), sent[loaded].strings)
    }
}
