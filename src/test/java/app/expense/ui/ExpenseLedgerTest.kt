/*
 * Tests the expense draft, ledger view model, roster editor and budget flow against a native core
 * through NativeCoreClient. Each test builds a client and usually a trip, then works with an
 * ExpenseDraftModel built from a new draft and the ledger's people, a LedgerViewModel keyed by the
 * trip's canvasId, or a RosterEditor. Amounts typed as text are checked as cents: "12.34" gives
 * 1234. Two tests wrap the client in an object that delegates CoreClientApi and overrides one call
 * to control timing: one call suspends until it is cancelled, and the other clears the view model
 * before it returns.
 */
package app.expense.ui

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import com.ixtanor.core.shared.AndroidPlatformBridge
import com.ixtanor.core.shared.CoreAnalyticsMetadata
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreConfig
import com.ixtanor.core.shared.CoreHandle
import com.ixtanor.core.shared.JniHttpReporter
import com.ixtanor.core.shared.JniSecureReporter
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.NetworkState
import com.ixtanor.core.shared.OkHttpTransport
import com.ixtanor.core.shared.SecureSessionStore
import com.ixtanor.core.shared.XpExpenseDraft
import com.ixtanor.core.shared.XpMoneyRow
import java.io.File
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The expense draft and roster editors against the native-core stand-in (stubs/ShadowNativeCore). */
@RunWith(RobolectricTestRunner::class)
class ExpenseLedgerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Built the same way as in the other core-backed tests; the core pointer is stored in
     * coreHandle only after construction.
     */
    private fun client(): NativeCoreClient {
        val coreHandle = CoreHandle()
        val transport = OkHttpTransport(JniHttpReporter(coreHandle))
        val sessionStore = SecureSessionStore(context, JniSecureReporter(coreHandle), "xingpu_session")
        return NativeCoreClient(
            config = CoreConfig(
                environmentId = "prod",
                apiOrigin = "https://www.service.example",
                shareOrigin = "https://www.service.example",
                accountWebOrigin = "https://www.service.example",
                dataDir = File(context.filesDir, "xingpu").also { it.mkdirs() }.absolutePath,
                allowInsecureHttp = false,
                analyticsMetadata = CoreAnalyticsMetadata(appVersion = "1.0.8", locale = "zh"),
            ),
            bridge = AndroidPlatformBridge(transport, sessionStore),
            networkMonitor = NetworkMonitor(context),
        ).also { coreHandle.ptr.set(it.core) }
    }

    /**
     * Signs in the owning account and polls the creation task until its state equals 4, then
     * returns the canvasId with !!.
     */
    private suspend fun trip(client: NativeCoreClient, request: String): String {
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart(request, null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        return creation.canvasId!!
    }

    /**
     * Fetches the ledger for its people and begins a new draft with null and 0. The model starts
     * with those people, an empty list, an empty string and two nulls.
     */
    private suspend fun draftModel(client: NativeCoreClient, canvasId: String): ExpenseDraftModel {
        val ledger = client.ledgerFetch(canvasId, false)
        val draft = client.expenseDraftBegin(canvasId, null, 0)
        return ExpenseDraftModel(client, canvasId, draft, ledger.people, emptyList(), "", null, null)
    }

    @Test
    fun submittedDraftIsReadBackFromTheLedger() = runBlocking {
        val client = client()
        val canvasId = trip(client, "杭州 1天 西湖")
        val model = draftModel(client, canvasId)

        val vm = LedgerViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))
        // "12.34" is accepted and held as 1234 cents, as the assertions below show.
        assertTrue(model.updateField("12.34"))
        // After run, both the view model's ledger and the client's cached ledger hold the single
        // 1234-cent expense.
        LoadExpenseCoroutine(vm, model).run()

        assertEquals(1234L, vm.ledger.value!!.expenses.single().amountCents)
        val cached = client.ledgerReadCache(canvasId, false)!!
        assertEquals(1234L, cached.expenses.single().amountCents)
        // The one total of 1234 cents is formatted with the currency symbol and two decimals as
        // "¥12.34".
        assertEquals("¥12.34", LedgerFormat.money(cached.totals.single().totalCents, cached.totals.single().currency))
    }

    @Test
    fun refreshShowsTheLedgerFromTheNetworkAfterTheCache() = runBlocking {
        val client = client()
        val canvasId = trip(client, "南京 1天 中山陵")
        val model = draftModel(client, canvasId)
        // "80" becomes 8000 cents; the draft is submitted before the view model exists.
        model.updateField("80")
        model.submitDraft()
        val vm = LedgerViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))

        // After refresh, the ledger comes from the network (fromCache is false), and no notice is
        // set.
        vm.refreshLedger()

        assertEquals(8000L, vm.ledger.value!!.expenses.single().amountCents)
        assertFalse(vm.ledger.value!!.fromCache)
        assertNull(vm.notice.value)
    }

    @Test
    fun ledgerIsSyncedWhenTheNetworkComesBack() = runBlocking {
        val client = client()
        val canvasId = trip(client, "大理 1天 洱海")
        val model = draftModel(client, canvasId)
        model.updateField("45.5")
        model.submitDraft()
        val vm = LedgerViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))

        // The job is invoked directly. An UNAVAILABLE snapshot (first argument 1) loads nothing,
        // and the AVAILABLE one that follows (first argument 2) loads the ledger with "45.5" as
        // 4550 cents.
        SnapshotUpdateJob(vm, NetworkSnapshot(1, NetworkState.UNAVAILABLE))()
        assertNull(vm.ledger.value)
        SnapshotUpdateJob(vm, NetworkSnapshot(2, NetworkState.AVAILABLE))()

        assertEquals(4550L, vm.ledger.value!!.expenses.single().amountCents)
    }

    @Test
    fun refreshOfAnUnknownTripStopsAtTheCacheWithAnError() = runBlocking {
        val client = client()
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val vm = LedgerViewModel(client, SavedStateHandle(mapOf("canvasId" to "no-such-trip")))

        vm.refreshLedger()

        assertEquals("行程不存在或已删除", vm.error.value)
        assertNull(vm.ledger.value)
    }

    @Test
    fun amountWithThreeDecimalsIsRejectedWithoutSendingAnything() = runBlocking {
        val client = client()
        val model = draftModel(client, trip(client, "苏州 1天 拙政园"))
        val before = model.getDraft()
        // The current account is the one person with isMe; single fails on zero or several
        // matches.
        val me = model.persons.single { it.isMe }.personId!!

        // A third decimal place is rejected, and assertSame shows that the draft object was not
        // replaced.
        assertFalse(model.applyAmounts(mapOf(me to "1.234")))
        assertSame(before, model.getDraft())
    }

    @Test
    fun rosterOfMoreThanFiftyPeopleIsNotSaved() = runBlocking {
        val client = client()
        val canvasId = trip(client, "成都 1天 宽窄巷子")
        // The trailing lambda is a callback left empty here.
        val editor = RosterEditor(client, canvasId, client.ledgerFetch(canvasId, false)) {}

        editor.setParticipantCount(51)

        assertEquals("人数需为1至50人（含本人）", editor.getValidationError())
        assertNull(editor.saveDraft())
    }

    @Test
    fun rosterSavedThroughTheEditorAddsACompanion() = runBlocking {
        val client = client()
        val canvasId = trip(client, "厦门 1天 鼓浪屿")
        val editor = RosterEditor(client, canvasId, client.ledgerFetch(canvasId, false)) {}

        editor.setParticipantCount(2)
        // Saving a count of 2 adds one companion with a generated display name and leaves 2 active
        // participants in the roster; !! fails if the save returned null.
        val saved = editor.saveDraft()!!

        assertEquals(listOf("同行2"), saved.people.filter { !it.isMe }.map { it.displayName })
        assertEquals(2, saved.roster!!.participants.count { it.active })
    }

    @Test
    fun payersAndCustomSharesOfTheDraftReachTheSettlement() = runBlocking {
        val client = client()
        val canvasId = trip(client, "青岛 1天 栈桥")
        // Saving a roster of two first means draftModel sees exactly one isMe person and one other
        // person.
        RosterEditor(client, canvasId, client.ledgerFetch(canvasId, false)) {}.apply { setParticipantCount(2) }.saveDraft()
        val model = draftModel(client, canvasId)
        val me = model.persons.single { it.isMe }.personId!!
        val friend = model.persons.single { !it.isMe }.personId!!
        fun row(person: String, cents: Long) = XpMoneyRow().also { it.personId = person; it.cents = cents }

        // The total is 90, that is 9000 cents.
        model.updateField("90")
        assertTrue(model.applyAmounts(mapOf(friend to "90")))
        // The custom shares go through updateDraft with 12 as the first argument and must be
        // accepted.
        assertTrue(model.updateDraft(12, shares = listOf(row(me, 3000), row(friend, 6000))))
        val transfer = model.submitDraft()!!.settlement.single().transfers.single()

        assertEquals(listOf(me, friend, 3000L), listOf(transfer.from, transfer.to, transfer.cents))
    }

    @Test
    fun moneyIsShownWithTheSymbolOfItsCurrency() {
        // Worked values: 5 cents gives "HK$0.05", 120000 cents gives "NT$1200.00" with no digit
        // grouping, and EUR is shown with no symbol.
        assertEquals("HK$0.05", LedgerFormat.money(5, "HKD"))
        assertEquals("NT$1200.00", LedgerFormat.money(120000, "TWD"))
        assertEquals("3.10", LedgerFormat.money(310, "EUR"))
    }

    @Test
    fun aReceiptReadingCancelledOnTheWayLeavesTheDraftNotReading() = runBlocking {
        val client = client()
        val canvasId = trip(client, "杭州 1天 西湖")
        // Delegates every call to the real client except expenseDraftRecognize, which suspends
        // until its coroutine is cancelled.
        val reading = object : CoreClientApi by client {
            override suspend fun expenseDraftRecognize(key: String, image: ByteArray, hint: String?): XpExpenseDraft = awaitCancellation()
        }
        val draft = client.expenseDraftBegin(canvasId, null, 0)
        val model = ExpenseDraftModel(reading, canvasId, draft, client.ledgerFetch(canvasId, false).people, emptyList(), "", null, null)
        // The child is launched in runBlocking's scope. yield lets it start and suspend inside the
        // recognize call, with the recognizing flag set.
        val job = launch { model.recognizeDraft(byteArrayOf(1), "image/jpeg") }
        yield()
        assertTrue(model.getDraft().recognizing)
        job.cancelAndJoin()
        // After cancellation the flag must be cleared, so recognizeDraft has to reset it on
        // cancellation as well as on normal completion.
        assertFalse(model.getDraft().recognizing)
    }

    @Test
    fun aBudgetReplyArrivingAfterTheLedgerIsClearedIsDropped() = runBlocking {
        val client = client()
        val canvasId = trip(client, "杭州 1天 西湖")
        // lateinit because the wrapper below refers to vm before vm is constructed.
        lateinit var vm: LedgerViewModel
        // The real budgetSet runs and then clears the view model before returning, so the reply
        // arrives after clear().
        val leaving = object : CoreClientApi by client {
            override suspend fun budgetSet(key: String, amountCents: Int, autoCloseDate: String, policy: String) =
                client.budgetSet(key, amountCents, autoCloseDate, policy).also { vm.clear() }
        }
        vm = LedgerViewModel(leaving, SavedStateHandle(mapOf("canvasId" to canvasId)))
        vm.setBudget(100000, "CNY", "public")
        // Because clear() ran before the reply arrived, the reply is dropped and the ledger stays
        // null.
        assertNull(vm.ledger.value)
    }
}
