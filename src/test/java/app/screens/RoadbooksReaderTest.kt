package app.screens

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import app.R
import app.canvas.CanvasListViewModel
import app.trip.ui2.PlanViewModel
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpArticleSource
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.StandInWebView

/**
 * The roadbooks tab's reader from MainActivity, on the native-core stand-in: lin has shared a
 * trip (the community's article), mei is signed in. The page's part (its calls through
 * xingpuLocalNative, the answers of its scripts) is played as the page plays it.
 */
@RunWith(RobolectricTestRunner::class)
class RoadbooksReaderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private var calls = 0

    @Before
    fun startProcess() {
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
    }

    /** lin's shared trip, as the stand-in lists it to mei. */
    private fun sharedTrip(): String = runBlocking {
        val client = standInClient(context)
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("厦门 2天 鼓浪屿", null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        client.shareCreate(creation.canvasId!!)
        client.authLogout()
        client.authLoginEmail("mei@example.com", "482913", null, null)
        creation.canvasId!!
    }

    private fun click(tag: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag(tag)).performClick()
    }

    /** Past the consent gate, on the roadbooks tab, once the reader page has loaded. */
    private fun openReader(scenario: ActivityScenario<MainActivity>): WebView {
        scenario.onActivity { it.onEnterAnimationComplete() }
        click("privacy.accept")
        click("tab.roadbooks")
        var reader: WebView? = null
        compose.waitUntil(10_000) {
            scenario.onActivity { reader = it.window.decorView.findWebView() }
            reader?.let { StandInWebView.of(it).page } != null
        }
        return reader!!
    }

    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }

    /** The page calls the app: xingpuLocalReader.postMessage, carried by the xingpuLocalNative listener. */
    private fun call(reader: WebView, method: String, params: JSONObject) {
        val shadow = StandInWebView.of(reader)
        val nonce = Regex("documentNonce:\"([^\"]+)\"").find(shadow.documentStartScripts.last())!!.groupValues[1]
        shadow.postMessage(
            "xingpuLocalNative",
            JSONObject().put("version", 1).put("requestId", "page_${++calls}").put("documentNonce", nonce)
                .put("method", method).put("params", params).toString(),
        )
    }

    /** The reading states the app has sent the page, in order. */
    private fun states(reader: WebView): List<JSONObject> = StandInWebView.of(reader).scripts.map { it.first }
        .filter { it.startsWith("window.__xingpuLocalReaderReceive") }
        .map { JSONObject(it.substringAfter("__xingpuLocalReaderReceive(").removeSuffix(");")) }
        .filter { it.getString("method") == "readingState" }
        .map { it.getJSONObject("params") }

    private fun awaitState(reader: WebView, test: (JSONObject) -> Boolean): JSONObject {
        compose.waitUntil(10_000) { states(reader).lastOrNull()?.let(test) == true }
        return states(reader).last()
    }

    /** Lists the community's articles as the page does, then opens the first: its list entry and the article. */
    private fun openArticle(reader: WebView, canvasId: String): Pair<JSONObject, JSONObject> {
        call(reader, "listArticles", JSONObject().put("tab", "personal"))
        val list = awaitState(reader) { it.getString("status") == "ready" && it.getJSONArray("articles").length() > 0 }
        val entry = list.getJSONArray("articles").getJSONObject(0)
        assertEquals(canvasId, entry.getJSONObject("source").getString("id"))
        call(reader, "selectArticle", JSONObject().put("source", entry.getJSONObject("source")))
        return entry to awaitState(reader) { it.getString("page") == "article" && it.getString("status") == "ready" }.getJSONObject("article")
    }

    @Test
    fun theTabLoadsTheReaderPageFromTheAppsAssetsWithTheBridge() {
        sharedTrip()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            val shadow = StandInWebView.of(reader)
            assertEquals("https://appassets.androidplatform.net/739/roadbooks-local.html", shadow.lastLoadedUrl)
            // The page came through the app's asset loader, and the bridge is attached for its origin only.
            assertTrue(shadow.page!!.contains("xingpuLocalReader.postMessage") || shadow.page!!.contains("reader.postMessage"))
            assertEquals(listOf("https://appassets.androidplatform.net"), shadow.listeners.getValue("xingpuLocalNative").first)
            assertTrue(shadow.documentStartScripts.single().contains("'xingpuLocalReader'"))
        }
    }

    @Test
    fun theBridgeListsTheCommunitysArticlesAndOpensOne() {
        val canvasId = sharedTrip()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            val (entry, article) = openArticle(reader, canvasId)
            assertEquals(entry.getString("title"), article.getString("title"))
            assertEquals(canvasId, article.getJSONObject("source").getString("id"))
            assertTrue(article.getString("renderJson").contains("days"))
        }
    }

    @Test
    fun makeTheSameTripAddsTheArticlesTripToMyTrips() {
        val canvasId = sharedTrip()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            openArticle(reader, canvasId)
            call(reader, "requestTravel", JSONObject())
            click("roadbooks.travel.create")
            // The copy is mei's, and it is made from lin's article.
            compose.waitUntil(10_000) { runBlocking { standInClient(context).canvasList().items.isNotEmpty() } }
            val mine = runBlocking { standInClient(context).canvasList().items }
            assertEquals(1, mine.size)
            val copy = runBlocking { standInClient(context).fetchCanvasDisplay(mine.single().id!!) }
            assertEquals(canvasId, copy.articleSource.workId)
        }
    }

    @Test
    fun aTripMadeFromTheArticleBeforeIsOfferedInTheSheetAndOpens() {
        val canvasId = sharedTrip()
        val copy = runBlocking { standInClient(context).articleMakeSame(XpArticleSource().apply { kind = 2; id = canvasId }, null, null).canvasId!! }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            openArticle(reader, canvasId)
            call(reader, "requestTravel", JSONObject())
            // The sheet's row of mei's earlier copy opens that trip in place of the reader.
            click("roadbooks.travel.target.$copy")
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("roadbooks.host")).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun aGuestSigningInFromTheReaderGetsTheFeedReopenedWithMyArticles() {
        sharedTrip()
        runBlocking { standInClient(context).authLogout() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            call(reader, "requestLogin", JSONObject())
            click("login.email")
            compose.onNode(hasTestTag("login.email")).performTextInput("mei@example.com")
            compose.onNode(hasTestTag("login.password")).performTextInput("482913")
            click("login.email.submit")
            // The page is not reloaded: its guest session becomes mei's, the share is used up and
            // the personal feed is opened again.
            val shell = scenario.let { var model: PlanViewModel? = null; it.onActivity { a -> model = ViewModelProvider(a)[PlanViewModel::class.java] }; model!! }
            compose.waitUntil(10_000) { shell.getPendingShare() == null && shell.isTrips() }
            awaitState(reader) { it.getString("identity") == "member" && it.getString("tab") == "personal" }
        }
    }

    @Test
    fun aGuestsMakeTheSameTripAsksToSignInAndThenMakesTheTrip() {
        val canvasId = sharedTrip()
        runBlocking { standInClient(context).authLogout() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            openArticle(reader, canvasId)
            call(reader, "requestTravel", JSONObject())
            click("login.email")
            compose.onNode(hasTestTag("login.email")).performTextInput("mei@example.com")
            compose.onNode(hasTestTag("login.password")).performTextInput("482913")
            click("login.email.submit")
            // Signed in, the same page's request goes on: the sheet opens and makes mei's copy.
            click("roadbooks.travel.create")
            compose.waitUntil(10_000) { runBlocking { standInClient(context).canvasList().items.isNotEmpty() } }
            val copy = runBlocking { standInClient(context).canvasList().items.single() }
            assertEquals(canvasId, runBlocking { standInClient(context).fetchCanvasDisplay(copy.id!!) }.articleSource.workId)
        }
    }

    @Test
    fun theTripMadeFromTheArticleOpensUnderItsIntroTransition() {
        ShadowLog.setLoggable("xingpu_core", Log.DEBUG)
        val canvasId = sharedTrip()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            openArticle(reader, canvasId)
            call(reader, "requestTravel", JSONObject())
            click("roadbooks.travel.create")
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("roadbooks.host")).fetchSemanticsNodes().isEmpty() }
            // The trips list takes the transition over mei's new trip and selects it; the trip
            // screen's day strip is where the light transition lands.
            lateinit var trips: CanvasListViewModel
            scenario.onActivity { a ->
                val shell = ViewModelProvider(a)[PlanViewModel::class.java]
                trips = ViewModelProvider(shell.jobTracker, ViewModelProvider.NewInstanceFactory())[shell.getUserName() + "-trips", CanvasListViewModel::class.java]
            }
            val copy = runBlocking { standInClient(context).canvasList().items.single().id!! }
            assertEquals(copy, trips.selectedCanvasId)
            // Its frames play over the trip screen, whose size it measures: it lands on the day
            // strip, its last frame is done, and the list finishes it while it is still the current one.
            compose.waitUntil(10_000) { trips.getCurrentTransition() == null }
            val lines = ShadowLog.getLogsForTag("xingpu_core").map { it.msg }
            for (step in listOf("stage=trips_owner reason=accepted", "stage=overlay reason=started", "stage=viewport reason=measured", "stage=target_layout reason=ready",
                "stage=frame reason=finished", "stage=trips_owner reason=finished elapsed_ms")) {
                assertTrue(step, lines.any { step in it })
            }
            assertTrue(lines.single { "stage=trips_owner reason=finished" in it }.endsWith("current=true"))
        }
    }

    @Test
    fun theTripMadeFromTheArticleOpensWithTheArticlesDayAsItsIntroduction() {
        val canvasId = sharedTrip()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            val (_, article) = openArticle(reader, canvasId)
            val day = JSONObject(article.getString("renderJson")).getJSONArray("days").getJSONObject(0)
            val places = day.getJSONArray("places").let { p -> (0 until p.length()).map { p.getString(it) } }
            val text = (listOfNotNull(if (day.isNull("city")) null else day.getString("city")) + places).joinToString(" · ")
            call(reader, "requestTravel", JSONObject())
            click("roadbooks.travel.create")
            // The new trip's screen opens on its first day under the article's text of that day,
            // in preview until it is opened in full.
            click("canvas.day.introduction.toggle")
            compose.onNode(hasTestTag("canvas.day.introduction") and hasAnyDescendant(hasText(text))).assertExists()
            compose.onNode(hasTestTag("canvas.day.introduction.toggle")).assertTextEquals(context.getString(R.string.roadbook_collapse))
        }
    }

    /** The scripts the app has run in the page whose text contains [marker], with their callbacks. */
    private fun scripts(reader: WebView, marker: String) = StandInWebView.of(reader).scripts.filter { marker in it.first }

    @Test
    fun theReadingPositionIsKeptWhenComingBackFromTheTripMadeFromTheArticle() {
        val canvasId = sharedTrip()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            openArticle(reader, canvasId)
            // A drawing pass asks the page where the reader is; the page answers with the
            // character at the top of the article.
            reader.viewTreeObserver.dispatchOnPreDraw()
            val capture = scripts(reader, "caretRangeFromPoint").last()
            capture.second!!.onReceiveValue("""{"path":[1,0],"offset":12,"top":4.5,"progress":0.4}""")
            call(reader, "requestTravel", JSONObject())
            click("roadbooks.travel.create")
            // The trip made from the article takes the screen; back on the roadbooks tab a new
            // reader page shows the open article again and is told to go back to the same place.
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("roadbooks.host")).fetchSemanticsNodes().isEmpty() }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
            if (compose.onAllNodes(hasTestTag("roadbooks.host")).fetchSemanticsNodes().isEmpty()) click("tab.roadbooks")
            var again: WebView? = null
            compose.waitUntil(10_000) {
                scenario.onActivity { again = it.window.decorView.findWebView() }
                again !== reader && again?.let { StandInWebView.of(it).page } != null
            }
            call(again!!, "directoryPresentation", JSONObject().put("active", false))
            awaitState(again!!) { it.getString("page") == "article" && it.getString("status") == "ready" }
            again!!.viewTreeObserver.dispatchOnPreDraw()
            val restore = scripts(again!!, "scrollBy").last().first
            assertTrue(restore.contains(""""path":[1,0]""") && restore.contains(""""offset":12""") && restore.contains(""""progress":0.4"""))
        }
    }

    @Test
    fun aTripMadeFromAnArticleOpensItsOriginalArticleFromTheTripScreen() {
        val canvasId = sharedTrip()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val reader = openReader(scenario)
            val (_, article) = openArticle(reader, canvasId)
            call(reader, "requestTravel", JSONObject())
            click("roadbooks.travel.create")
            // The made trip's screen links its article; the original-article route shows it.
            click("canvas.original.article")
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("canvas.original.title")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasTestTag("canvas.original.title")).assertTextEquals(article.getString("title"))
        }
    }
}
