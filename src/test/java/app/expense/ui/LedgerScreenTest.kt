/*
 * Drives the trip screen's ledger tab end to end under Robolectric. Each test first makes a
 * signed-in trip through standInClient with trip(), then launches MainActivity and walks to the
 * ledger with open(). It acts through Compose test tags and checks both what the screen shows and
 * what ledger() reads back from the core through a fresh client. trip() must run before open(),
 * because open() taps the trip by the canvasId that trip() stores. The helpers share the compose
 * rule, that canvasId and the current scenario, which close() shuts after each test; lostNetwork
 * and lostInfo carry the network between calls of network().
 */
package app.expense.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.ui.MainActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The ledger as the trip screen opens it: MainActivity, signed in, a created trip tapped in the
 * trips tab, the trip screen's ledger tab; over the native-core stand-in, whose stored ledger is
 * read back through a fresh core client.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen, so that the editor's and the sheets' buttons are on it to be tapped.
@Config(qualifiers = "+w360dp-h1600dp")
class LedgerScreenTest {
    /**
     * The empty rule composes nothing itself; it attaches to whatever content the launched
     * activity sets, which is why every test goes through open().
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Null until open() runs; open() replaces it on a relaunch, and the restart test closes it
     * first.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Set by trip(); reading it before trip() has run throws, as lateinit does.
     */
    private lateinit var canvasId: String

    @After
    fun close() {
        // The ?. lets teardown pass when a test failed before open() assigned a scenario.
        scenario?.close()
    }

    /** Signs in and creates the trip; with [companions] its roster gets that many more people. */
    private fun trip(request: String, companions: Int = 0) = runBlocking {
        val client = standInClient(context)
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart(request, null)
        var creation = started
        // Polls with the first response's taskId until state reads 4, then takes canvasId, which
        // !! requires to be non-null at that point.
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        canvasId = creation.canvasId!!
        if (companions > 0) {
            // With companions = 1 the participant count becomes 2, the signed-in person plus one.
            // The editor starts from the ledger as fetched, and saveDraft writes the roster before
            // the app is launched.
            RosterEditor(client, canvasId, client.ledgerFetch(canvasId, false)) {}
                .apply { setParticipantCount(1 + companions) }.saveDraft()
        }
    }

    /** Launches the app, opens the trip from the trips tab and its ledger tab. */
    private fun open(acceptConsent: Boolean = true) {
        // Registers and creates the androidx startup provider so its initializers have run before
        // MainActivity starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        // Both first-launch values are set to false before the launch, so the activity starts with
        // them already false.
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        // onEnterAnimationComplete is called by hand inside onActivity, right after launch.
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        // The restart test passes false on its second open(), where the prompt is not tapped
        // again.
        if (acceptConsent) click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
        click("canvas.pane.ledger")
        // The list appearing marks the tab as loaded; later steps look up rows inside it.
        waitFor("ledger.list")
    }

    /** The ledger the core holds for the trip, read by a fresh client. */
    private fun ledger(): XpLedger = runBlocking { standInClient(context).ledgerFetch(canvasId, false) }

    /**
     * Uses the unmerged tree, so tags set on inner nodes of merged rows and buttons are still
     * found.
     */
    private fun tag(tag: String): SemanticsNodeInteraction = compose.onNodeWithTag(tag, useUnmergedTree = true)

    /** The node tagged [tag] in the ledger's list, scrolled into view. */
    private fun listed(tag: String): SemanticsNodeInteraction {
        // Rows of a lazy list that are off screen may not be in the tree, so the list is scrolled
        // until a node with the tag is composed, and only then looked up.
        tag("ledger.list").performScrollToNode(hasTestTag(tag))
        return tag(tag)
    }

    /**
     * Waits up to 10,000 ms, polling the condition; on timeout waitUntil throws and the test
     * fails.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    /**
     * onAllNodes gives an empty list instead of throwing when nothing matches, so this works as a
     * presence check in both directions.
     */
    private fun shown(tag: String) = compose.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(tag: String) = until { shown(tag) }

    /**
     * Waits for the node, taps it, then waits for idle so the recomposition the tap started
     * settles before the next step.
     */
    private fun click(tag: String) {
        waitFor(tag)
        tag(tag).performClick()
        compose.waitForIdle()
    }

    private fun save() {
        click("expense.save")
        // The editor counts as closed once its amount field is gone; if it stays open past the
        // timeout the test fails here.
        until { !shown("expense.amount") }
    }

    /** Adds an expense by hand: its amount and, when given, its category. */
    private fun addByHand(amount: String, categoryId: String?) {
        click("ledger.add")
        tag("expense.amount").performTextInput(amount)
        if (categoryId != null) click("expense.category.$categoryId")
        save()
    }

    /** At least one node shows exactly [text]. */
    private fun shows(text: String) = assertTrue(text, compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty())

    @Test
    fun twoExpensesByHandGiveTheTotalsByCategoryDayAndPayerAndReadBackAfterARestart() {
        trip("苏州 2天 拙政园 平江路")
        open()

        addByHand("120", "food")
        addByHand("60.5", "transport")

        // 120 + 60.5 = 180.50 is the overall total, while each category's total keeps its own
        // amount.
        shows("¥180.50")
        listed("ledger.group.food.total").assertTextContains("¥120.00")
        listed("ledger.group.transport.total").assertTextContains("¥60.50")
        val me = ledger().people.single { it.isMe }.personId
        // The signed-in person paid both expenses and, as the only person, owes all of them:
        // 180.50 paid and 180.50 shared.
        listed("ledger.person.$me").assert(hasAnyDescendant(hasText("已付 ¥180.50 · 应摊 ¥180.50", substring = true)))
        // Grouping 1 regroups the list so that both expenses fall under day0.
        click("ledger.grouping.1")
        listed("ledger.group.day0.total").assertTextContains("¥180.50")

        // Closing and reopening the app shows the ledger comes back from storage and not from
        // screen state.
        scenario!!.close()
        open(acceptConsent = false)
        until { compose.onAllNodes(hasText("¥180.50")).fetchSemanticsNodes().isNotEmpty() }
        listed("ledger.group.food.total").assertTextContains("¥120.00")
        // Amounts are kept in cents in the order added: 120 becomes 12000 and 60.5 becomes 6050.
        assertEquals(listOf(12000L, 6050L), ledger().expenses.map { it.amountCents })
    }

    @Test
    fun anExpenseByHandTakesItsPayerAndSharesFromTheRoster() {
        // companions = 1 gives a roster of two, exactly one of them isMe; single() fails if that
        // differs.
        trip("福州 1天 三坊七巷", companions = 1)
        open()
        val people = ledger().people
        val me = people.single { it.isMe }.personId!!
        val friend = people.single { !it.isMe }.personId!!

        click("ledger.add")
        tag("expense.amount").performTextInput("90")
        click("expense.category.food")
        click("expense.payers")
        waitFor("expense.payer.$friend")
        // The friend pays the full 90.
        tag("expense.payer.$friend").performTextInput("90")
        click("expense.payers.done")
        click("expense.shares")
        waitFor("expense.split.mode")
        // Taps the one selectable, unselected option inside the split-mode control, switching away
        // from the current mode; onNode fails if more than one such option matches.
        compose.onNode(hasAnyAncestor(hasTestTag("expense.split.mode")) and isSelectable() and isNotSelected()).performClick()
        waitFor("expense.share.$friend")
        // Shares of 30 + 60 add up to the 90 amount.
        tag("expense.share.$me").performTextInput("30")
        tag("expense.share.$friend").performTextInput("60")
        click("expense.shares.done")
        save()

        val expense = ledger().expenses.single()
        assertEquals(9000L, expense.amountCents)
        assertEquals("food", expense.categoryId)
        // 90 becomes 9000 cents, all on the friend as sole payer; shares become 3000 and 6000,
        // signed-in person first.
        assertEquals(listOf(friend to 9000L), expense.payers.map { it.personId to it.cents })
        assertEquals(listOf(me to 3000L, friend to 6000L), expense.shares.map { it.personId to it.cents })
        // The friend's row reads 90.00 paid and 60.00 owed.
        listed("ledger.person.$friend").assert(hasAnyDescendant(hasText("已付 ¥90.00 · 应摊 ¥60.00", substring = true)))
    }

    @Test
    fun anEditAndADeleteChangeTheTotals() {
        trip("南京 1天 中山陵")
        open()
        addByHand("50", null)
        // The id comes from the core so that the row can be found by its tag.
        val id = ledger().expenses.single().id

        listed("ledger.expense.$id").performClick()
        waitFor("expense.amount")
        // Cleared first, since typing alone would add 80 onto the 50 already in the field.
        tag("expense.amount").performTextClearance()
        tag("expense.amount").performTextInput("80")
        save()
        shows("¥80.00")
        // 50 edited to 80 is stored as 8000 cents, still a single expense.
        assertEquals(8000L, ledger().expenses.single().amountCents)

        listed("ledger.expense.$id").performClick()
        // Deleting takes two taps, delete then confirm; the empty state then replaces the list.
        click("expense.delete")
        click("expense.delete.confirm")
        waitFor("ledger.empty")
        assertEquals(emptyList<Any>(), ledger().expenses)
    }

    @Test
    fun aZeroOrEmptyAmountIsRefused() {
        trip("厦门 1天 鼓浪屿")
        open()

        click("ledger.add")
        // Saving with no amount shows the error and keeps the editor.
        click("expense.save")
        waitFor("expense.error")
        tag("expense.amount").performTextInput("0")
        // A zero amount is refused too, with the amount-format message; the editor stays open and
        // nothing reaches the core.
        click("expense.save")
        shows("金额格式不正确")
        assertTrue(shown("expense.amount"))
        assertEquals(emptyList<Any>(), ledger().expenses)
    }

    @Test
    fun leavingTheEditorAsksWhetherToKeepOrDiscardTheExpense() {
        trip("泉州 1天 开元寺")
        open()

        click("ledger.add")
        tag("expense.amount").performTextInput("25")
        click("expense.close")
        // Closing an editor with input asks first; edit returns to it with the 25 still in the
        // field.
        click("expense.leave.edit")
        tag("expense.amount").assertTextContains("25")
        click("expense.close")
        // Keep saves the expense: 25 becomes 2500 cents.
        click("expense.leave.keep")
        until { !shown("expense.amount") }
        assertEquals(listOf(2500L), ledger().expenses.map { it.amountCents })

        click("ledger.add")
        tag("expense.amount").performTextInput("40")
        click("expense.close")
        // Discard drops the 40 entry: the stored expenses stay at the one kept, and no draft is
        // left either.
        click("expense.leave.discard")
        until { !shown("expense.amount") }
        assertEquals(listOf(2500L), ledger().expenses.map { it.amountCents })
        assertEquals(emptyList<Any>(), ledger().expenseDrafts)
    }

    @Test
    fun theExpenseDateIsPickedFromTheCalendarAndSaved() {
        trip("无锡 1天 鼋头渚")
        open()

        click("ledger.add")
        tag("expense.amount").performTextInput("15")
        click("expense.date")
        // The date field opens a platform DatePickerDialog, taken as the latest dialog the shadow
        // has recorded.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so the current month's value minus one is expected.
        assertEquals(LocalDate.now().monthValue - 1, picker.datePicker.month)
        // Month index 2 is the third month, which shows as 03 in the expense's stored date.
        picker.updateDate(2026, 2, 14)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button's listener runs through the main looper; idling it lets the picked
        // date reach the editor, which the clear control appearing confirms.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("expense.date.clear")
        save()
        assertEquals("2026-03-14", ledger().expenses.single().expenseDate)
    }

    @Test
    fun anExpenseFromAReceiptImageTakesTheAmountItShows() {
        trip("成都 1天 宽窄巷子")
        open()
        // The file in the app's cache dir holds a JPEG whose comment segment carries the total
        // text.
        val receipt = File(context.cacheDir, "receipt.jpg").also { it.writeBytes(receiptJpeg("TOTAL 36.50")) }

        click("ledger.add")
        click("expense.ocr")
        click("expense.ocr.gallery")
        // The gallery button starts an activity for result; the test takes that intent from the
        // shadow and answers it with RESULT_OK and the file's Uri.
        scenario!!.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(receipt)))
        }
        waitFor("expense.ocr.done")
        // The recognized 36.50 fills the amount field; once saved it is 3650 cents with source
        // receipt.
        tag("expense.amount").assertTextContains("36.50")
        save()

        val expense = ledger().expenses.single()
        assertEquals(3650L, expense.amountCents)
        assertEquals("receipt", expense.source)
    }

    @Test
    fun aCategoryIsAddedAndDeleted() {
        trip("大理 1天 洱海")
        open()

        tag("ledger.add").assert(hasAnyDescendant(hasText("记一笔")))
        click("ledger.categories")
        tag("category.add").assert(hasAnyDescendant(hasText("添加分类")))
        click("category.add")
        waitFor("category.name")
        tag("category.name").performTextInput("纪念品")
        click("category.save")
        // Polls the core through ledger() until the new category is stored, since the save may
        // land after the tap has settled.
        until { ledger().categories.any { it.name == "纪念品" } }
        val id = ledger().categories.single { it.name == "纪念品" }.id
        // The new category's id from the core names its delete button's tag.
        click("category.delete.$id")
        click("category.delete.confirm")
        // Deleting archives the category: it stays in the ledger with archived set, and its delete
        // button leaves the screen.
        until { ledger().categories.single { it.id == id }.archived }
        until { !shown("category.delete.$id") }
    }

    @Test
    fun aBudgetShowsWhatIsLeft() {
        trip("西安 1天 大雁塔")
        open()
        addByHand("120", "food")

        click("ledger.budget.public")
        waitFor("budget.amount")
        tag("budget.amount").performTextInput("500")
        click("budget.save")
        // With 120 spent, a 500 budget leaves 380; the budget is stored as 50000 cents.
        until { compose.onAllNodes(hasText("¥500.00，剩余 ¥380.00")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(50000L, ledger().publicBudget.amountCents)
    }

    @Test
    fun theLedgerShowsWhenItWasLastSynced() {
        trip("扬州 1天 瘦西湖")
        open()
        // The day's form follows the app's language; the time of the last pull shows in both.
        val pulled = SimpleDateFormat("HH:mm").format(Date(ledger().sync.serverUpdatedAtMs))
        // The HH:mm of serverUpdatedAtMs, formatted in the default time zone, must follow the
        // prefix somewhere in the row.
        listed("ledger.sync").assertTextContains("上次同步 ", substring = true).assertTextContains(pulled, substring = true)
    }

    /** The roster row whose name field's tag starts with [prefix]. */
    private fun rosterName(prefix: String) = compose.onNode(
        SemanticsMatcher("tag starts with $prefix") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true },
        useUnmergedTree = true,
    )

    private fun saveRoster() {
        click("party.save")
        // Waiting for the form to close keeps the following ledger() reads after the save.
        until { !shown("party.form") }
    }

    @Test
    fun theRosterAddsRenamesAndRemovesACompanionWithThePartyCountStepper() {
        trip("武汉 1天 黄鹤楼")
        open()

        click("ledger.roster")
        // The plus step adds one new row, whose name field is cleared and then typed into.
        click("party.count.plus")
        rosterName("party.name.new-").performTextClearance()
        rosterName("party.name.new-").performTextInput("小王")
        saveRoster()
        // After saving, exactly one person besides the signed-in one exists, now with a personId.
        val friend = ledger().people.single { !it.isMe }
        assertEquals("小王", friend.displayName)
        listed("ledger.person.${friend.personId}").assert(hasAnyDescendant(hasText("小王")))

        click("ledger.roster")
        // The rename goes through the row that is now tagged with the saved personId.
        rosterName("party.name.${friend.personId}").performTextClearance()
        rosterName("party.name.${friend.personId}").performTextInput("小李")
        saveRoster()
        listed("ledger.person.${friend.personId}").assert(hasAnyDescendant(hasText("小李")))

        click("ledger.roster")
        // The minus step takes the companion off; the person may remain in people as long as it is
        // not active, which the last check allows.
        click("party.count.minus")
        saveRoster()
        until { !shown("ledger.person.${friend.personId}") }
        assertTrue(ledger().people.none { it.personId == friend.personId && it.active })
    }

    /**
     * Filled by network(false) and read back by network(true), so the same network and info are
     * restored.
     */
    private var lostNetwork: Network? = null
    private var lostInfo: NetworkInfo? = null

    /** The platform takes the network away or gives it back; the app's network monitoring hands it on to the core. */
    private fun network(connected: Boolean) {
        // network(false) must come first: a call with true before it reaches lostNetwork!! while
        // it is still null.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        if (!connected) {
            lostNetwork = connectivity.activeNetwork!!
            lostInfo = connectivity.activeNetworkInfo
        }
        // The shadow's active info and default-network flag change before any callback fires, so a
        // callback reading them sees the new state.
        shadowOf(connectivity).setActiveNetworkInfo(if (connected) lostInfo else null)
        shadowOf(connectivity).setDefaultNetworkActive(connected)
        scenario!!.onActivity {
            // Registered callbacks are copied with toList() and called on the activity's thread;
            // the copy keeps the loop steady if a callback unregisters.
            shadowOf(connectivity).networkCallbacks.toList().forEach { callback ->
                if (connected) {
                    callback.onAvailable(lostNetwork!!)
                    // On return, onAvailable is followed by onCapabilitiesChanged with the
                    // restored network's capabilities.
                    callback.onCapabilitiesChanged(lostNetwork!!, connectivity.getNetworkCapabilities(lostNetwork)!!)
                } else {
                    callback.onLost(lostNetwork!!)
                }
            }
        }
        compose.waitForIdle()
    }

    @Test
    fun aLedgerThatFailsToLoadOfflineShowsTheErrorAndLoadsOnRetry() {
        trip("桂林 1天 漓江")
        open()
        // Back to the trips, offline, and the trip opened again: its ledger loads anew.
        click("canvas.back")
        // Leaving and reopening the trip makes the ledger fetch again, now with no network.
        network(connected = false)
        click("trips.item.$canvasId")
        click("canvas.pane.ledger")

        waitFor("ledger.retry")
        tag("ledger.error").assertTextContains("网络不可用，草稿已保留")
        // Network back first, then retry; the empty ledger replaces the error row.
        network(connected = true)
        click("ledger.retry")
        waitFor("ledger.empty")
        assertTrue(!shown("ledger.error"))
    }

    /** A small JPEG whose comment segment reads [text], as a receipt's printed text. */
    private fun receiptJpeg(text: String): ByteArray {
        // An 8×8 RGB image is enough; only the inserted comment is read.
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        val out = ByteArrayOutputStream()
        val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
        ImageIO.createImageOutputStream(out).use { stream ->
            writer.output = stream
            val param = writer.defaultWriteParam.apply {
                // Explicit mode is needed before compressionQuality can be set.
                compressionMode = ImageWriteParam.MODE_EXPLICIT
                compressionQuality = 1f
            }
            writer.write(null, IIOImage(image, null, null), param)
        }
        val jpeg = out.toByteArray()
        val comment = text.toByteArray(Charsets.US_ASCII)
        // A JPEG segment length counts its own two length bytes: the 11 bytes of the total text
        // give 13. Marker FF FE and the big-endian length then go right after the two-byte start
        // marker.
        val length = comment.size + 2
        // SOI, then a COM segment with the text, then the rest of the image.
        return jpeg.copyOfRange(0, 2) + byteArrayOf(0xFF.toByte(), 0xFE.toByte(), (length shr 8).toByte(), length.toByte()) +
            comment + jpeg.copyOfRange(2, jpeg.size)
    }
}
