package app.expense.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isNotSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.NetworkState
import com.ixtanor.ui.MainActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The ledger of a created trip, signed in, in the app's activity over the native-core stand-in, as
 * the trip screen's ledger binding opens it: the view model Hilt gives under the trip's ledger key,
 * bound to the trip, under LedgerScreen.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen, so that the editor's and the sheets' buttons are on it to be tapped.
@Config(qualifiers = "w360dp-h1600dp")
class LedgerScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var model: LedgerViewModel

    private fun trip(request: String): Pair<String, String> = runBlocking {
        val client = standInClient(context)
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart(request, null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        creation.canvasId!! to client.fetchCanvasDisplay(creation.canvasId!!).title!!
    }

    private fun open(canvasId: String, title: String, offline: Boolean = false) {
        TravelAgentApp.defaultModule.firstLaunch.set(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent {
            val viewModel = hiltViewModel<LedgerViewModel>(key = "standalone-ledger-$canvasId")
            model = viewModel
            LaunchedEffect(canvasId) {
                if (offline) viewModel.client.networkChanged(NetworkSnapshot(1, NetworkState.UNAVAILABLE))
                viewModel.bind(canvasId)
            }
            LedgerScreen(viewModel, title)
        }
        compose.waitUntil(10_000) { ::model.isInitialized && (model.ledger.value != null || model.error.value != null) }
    }

    private fun tag(tag: String): SemanticsNodeInteraction = compose.onNodeWithTag(tag, useUnmergedTree = true)

    /** The node tagged [tag] in the ledger's list, scrolled into view. */
    private fun listed(tag: String): SemanticsNodeInteraction {
        tag("ledger.list").performScrollToNode(hasTestTag(tag))
        return tag(tag)
    }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    private fun waitFor(tag: String) = until {
        compose.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun startExpense() {
        tag("ledger.add").performClick()
        waitFor("expense.amount")
    }

    private fun save() {
        tag("expense.save").performClick()
        until { model.draftEditor == null }
    }

    /** Adds an expense by hand: its amount and, when given, its category. */
    private fun addByHand(amount: String, categoryId: String?) {
        startExpense()
        tag("expense.amount").performTextInput(amount)
        if (categoryId != null) tag("expense.category.$categoryId").performClick()
        compose.waitForIdle()
        save()
    }

    private fun expenses() = model.ledger.value!!.expenses

    /** At least one node shows exactly [text]. */
    private fun shows(text: String) = assertTrue(text, compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty())

    @Test
    fun theLedgerOfACreatedTripOpensEmpty() {
        val (canvasId, title) = trip("杭州 2天 西湖 灵隐寺")
        open(canvasId, title)

        waitFor("ledger.empty")
        shows("¥0.00")
        assertEquals(canvasId, model.ledger.value!!.canvasId)
    }

    @Test
    fun twoExpensesByHandGiveTheTotalsByCategoryDayAndPayerAndReadBackAfterARestart() {
        val (canvasId, title) = trip("苏州 2天 拙政园 平江路")
        open(canvasId, title)

        addByHand("120", "food")
        addByHand("60.5", "transport")

        shows("¥180.50")
        listed("ledger.group.food.total").assertTextContains("¥120.00")
        listed("ledger.group.transport.total").assertTextContains("¥60.50")
        val me = model.ledger.value!!.people.single { it.isMe }.personId
        listed("ledger.person.$me").assert(hasAnyDescendant(hasText("已付 ¥180.50 · 应摊 ¥180.50", substring = true)))
        listed("ledger.grouping.1").performClick()
        compose.waitForIdle()
        listed("ledger.group.day0.total").assertTextContains("¥180.50")

        // A new process: a fresh core over the same data reads the same ledger back.
        val restarted = runBlocking { standInClient(context).ledgerFetch(canvasId, false) }
        assertEquals(listOf(12000L, 6050L), restarted.expenses.map { it.amountCents })
        assertEquals(listOf(18050L), restarted.totals.map { it.totalCents })
    }

    @Test
    fun anExpenseByHandTakesItsPayerFromTheRoster() {
        val (canvasId, title) = trip("青岛 1天 栈桥")
        runBlocking {
            val client = standInClient(context)
            RosterEditor(client, canvasId, client.ledgerFetch(canvasId, false)) {}.apply { setParticipantCount(2) }.saveDraft()
        }
        open(canvasId, title)
        val people = model.ledger.value!!.people
        val friend = people.single { !it.isMe }.personId!!

        startExpense()
        tag("expense.amount").performTextInput("90")
        tag("expense.category.food").performClick()
        tag("expense.payers").performClick()
        waitFor("expense.payer.$friend")
        tag("expense.payer.$friend").performTextInput("90")
        tag("expense.payers.done").performClick()
        compose.waitUntil(10_000) { model.draftEditor!!.getDraft().payers.map { it.personId } == listOf(friend) }
        save()

        val expense = expenses().single()
        assertEquals(9000L, expense.amountCents)
        assertEquals("food", expense.categoryId)
        assertEquals(listOf(friend to 9000L), expense.payers.map { it.personId to it.cents })
        listed("ledger.person.$friend").assert(hasAnyDescendant(hasText("已付 ¥90.00", substring = true)))
    }

    /** The roster row whose name field's tag starts with [prefix]. */
    private fun rosterName(prefix: String) = compose.onNode(
        SemanticsMatcher("tag starts with $prefix") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true },
        useUnmergedTree = true,
    )

    private fun saveRoster() {
        tag("party.save").performClick()
        until { compose.onAllNodes(hasTestTag("party.form"), useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theRosterAddsRenamesAndRemovesACompanion() {
        val (canvasId, title) = trip("武汉 1天 黄鹤楼")
        open(canvasId, title)

        tag("ledger.roster").performClick()
        waitFor("party.form")
        tag("party.count.plus").performClick()
        rosterName("party.name.new-").performTextClearance()
        rosterName("party.name.new-").performTextInput("小王")
        saveRoster()
        val friend = model.ledger.value!!.people.single { !it.isMe }
        assertEquals("小王", friend.displayName)
        listed("ledger.person.${friend.personId}").assert(hasAnyDescendant(hasText("小王")))

        tag("ledger.roster").performClick()
        waitFor("party.form")
        rosterName("party.name.${friend.personId}").performTextClearance()
        rosterName("party.name.${friend.personId}").performTextInput("小李")
        saveRoster()
        listed("ledger.person.${friend.personId}").assert(hasAnyDescendant(hasText("小李")))

        tag("ledger.roster").performClick()
        waitFor("party.form")
        tag("party.count.minus").performClick()
        saveRoster()
        until { model.ledger.value!!.people.none { it.personId == friend.personId && it.active } }
        assertEquals(0, compose.onAllNodes(hasTestTag("ledger.person.${friend.personId}"), useUnmergedTree = true).fetchSemanticsNodes().size)
    }

    @Test
    fun customSharesSplitAnExpenseByTheAmountsGiven() {
        val (canvasId, title) = trip("福州 1天 三坊七巷")
        runBlocking {
            val client = standInClient(context)
            RosterEditor(client, canvasId, client.ledgerFetch(canvasId, false)) {}.apply { setParticipantCount(2) }.saveDraft()
        }
        open(canvasId, title)
        val people = model.ledger.value!!.people
        val me = people.single { it.isMe }.personId!!
        val friend = people.single { !it.isMe }.personId!!

        startExpense()
        tag("expense.amount").performTextInput("90")
        tag("expense.shares").performClick()
        waitFor("expense.split.mode")
        compose.onNode(hasAnyAncestor(hasTestTag("expense.split.mode")) and isSelectable() and isNotSelected()).performClick()
        compose.waitForIdle()
        waitFor("expense.share.$friend")
        tag("expense.share.$me").performTextInput("30")
        tag("expense.share.$friend").performTextInput("60")
        tag("expense.shares.done").performClick()
        compose.waitUntil(10_000) { model.draftEditor!!.getDraft().shares.size == 2 }
        save()

        assertEquals(listOf(me to 3000L, friend to 6000L), expenses().single().shares.map { it.personId to it.cents })
        listed("ledger.person.$friend").assert(hasAnyDescendant(hasText("已付 ¥0.00 · 应摊 ¥60.00", substring = true)))
    }

    @Test
    fun anEditAndADeleteChangeTheTotals() {
        val (canvasId, title) = trip("南京 1天 中山陵")
        open(canvasId, title)
        addByHand("50", null)
        val id = expenses().single().id

        listed("ledger.expense.$id").performClick()
        waitFor("expense.amount")
        tag("expense.amount").performTextClearance()
        tag("expense.amount").performTextInput("80")
        compose.waitForIdle()
        save()
        shows("¥80.00")
        assertEquals(8000L, expenses().single().amountCents)

        listed("ledger.expense.$id").performClick()
        waitFor("expense.delete")
        tag("expense.delete").performClick()
        waitFor("expense.delete.confirm")
        tag("expense.delete.confirm").performClick()
        compose.waitUntil(10_000) { model.draftEditor == null && expenses().isEmpty() }
        waitFor("ledger.empty")
    }

    @Test
    fun aZeroOrEmptyAmountIsRefused() {
        val (canvasId, title) = trip("厦门 1天 鼓浪屿")
        open(canvasId, title)

        startExpense()
        tag("expense.save").performClick()
        waitFor("expense.error")
        tag("expense.amount").performTextInput("0")
        compose.waitForIdle()
        tag("expense.save").performClick()
        compose.waitForIdle()
        shows("金额格式不正确")
        assertEquals(true, model.draftEditor != null)
        assertEquals(emptyList<Any>(), expenses())
    }

    @Test
    fun anExpenseFromAReceiptImageTakesTheAmountItShows() {
        val (canvasId, title) = trip("成都 1天 宽窄巷子")
        open(canvasId, title)
        val receipt = File(context.cacheDir, "receipt.jpg").also { it.writeBytes(receiptJpeg("TOTAL 36.50")) }

        startExpense()
        tag("expense.ocr").performClick()
        waitFor("expense.ocr.gallery")
        tag("expense.ocr.gallery").performClick()
        compose.waitForIdle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(receipt)))
        waitFor("expense.ocr.done")
        tag("expense.amount").assertTextContains("36.50")
        save()

        val expense = expenses().single()
        assertEquals(3650L, expense.amountCents)
        assertEquals("receipt", expense.source)
    }

    @Test
    fun aCategoryIsAddedAndDeleted() {
        val (canvasId, title) = trip("大理 1天 洱海")
        open(canvasId, title)

        tag("ledger.categories").performClick()
        waitFor("category.add")
        tag("category.add").performClick()
        waitFor("category.name")
        tag("category.name").performTextInput("纪念品")
        tag("category.save").performClick()
        compose.waitUntil(10_000) { model.ledger.value!!.categories.any { it.name == "纪念品" } }
        val id = model.ledger.value!!.categories.single { it.name == "纪念品" }.id
        waitFor("category.delete.$id")
        tag("category.delete.$id").performClick()
        waitFor("category.delete.confirm")
        tag("category.delete.confirm").performClick()
        compose.waitUntil(10_000) { model.ledger.value!!.categories.single { it.id == id }.archived }
    }

    @Test
    fun aBudgetShowsWhatIsLeft() {
        val (canvasId, title) = trip("西安 1天 大雁塔")
        open(canvasId, title)
        addByHand("120", "food")

        tag("ledger.budget.public").performClick()
        waitFor("budget.amount")
        tag("budget.amount").performTextInput("500")
        tag("budget.save").performClick()
        compose.waitUntil(10_000) { model.ledger.value!!.publicBudget.has }
        shows("¥500.00，剩余 ¥380.00")
        assertEquals(50000L, model.ledger.value!!.publicBudget.amountCents)
    }

    @Test
    fun aLedgerThatFailsToLoadOfflineShowsTheErrorAndLoadsOnRetry() {
        val (canvasId, title) = trip("桂林 1天 漓江")
        open(canvasId, title, offline = true)

        waitFor("ledger.retry")
        tag("ledger.error").assertTextContains("网络不可用，草稿已保留")
        runBlocking { model.client.networkChanged(NetworkSnapshot(2, NetworkState.AVAILABLE)) }
        tag("ledger.retry").performClick()
        waitFor("ledger.empty")
        assertNull(model.error.value)
    }

    /** A small JPEG whose comment segment reads [text], as a receipt's printed text. */
    private fun receiptJpeg(text: String): ByteArray {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        val out = ByteArrayOutputStream()
        val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
        ImageIO.createImageOutputStream(out).use { stream ->
            writer.output = stream
            val param = writer.defaultWriteParam.apply {
                compressionMode = ImageWriteParam.MODE_EXPLICIT
                compressionQuality = 1f
            }
            writer.write(null, IIOImage(image, null, null), param)
        }
        val jpeg = out.toByteArray()
        val comment = text.toByteArray(Charsets.US_ASCII)
        val length = comment.size + 2
        // SOI, then a COM segment with the text, then the rest of the image.
        return jpeg.copyOfRange(0, 2) + byteArrayOf(0xFF.toByte(), 0xFE.toByte(), (length shr 8).toByte(), length.toByte()) +
            comment + jpeg.copyOfRange(2, jpeg.size)
    }
}
