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
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onChildAt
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

/**
 * The ledger of a created trip, signed in, in the app's activity over the native-core stand-in, as
 * the trip screen's ledger binding opens it: the view model Hilt gives under the trip's ledger key,
 * bound to the trip, under LedgerScreen.
 */
@RunWith(RobolectricTestRunner::class)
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

    private fun waitFor(tag: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun startExpense() {
        tag("ledger.add").performClick()
        waitFor("expense.amount")
    }

    private fun save() {
        tag("expense.save").performClick()
        compose.waitUntil(10_000) { model.draftEditor == null }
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

    private fun hasTestTagPrefix(prefix: String) = SemanticsMatcher("test tag starting $prefix") { node ->
        node.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true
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
