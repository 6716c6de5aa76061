/*
 * Walks collaboration flows between an owner account and a member account in MainActivity. Users
 * are switched by closing the running scenario, logging the shared client out and in, and
 * launching again. The @Before creates the owner's trip through the client and records the
 * member's userId, and meiJoined adds her as an approved participant through the core before any
 * UI runs. launchAs, tripAs, collabPaneAs and stopPanelAs build on each other, each reaching one
 * screen deeper. Tests assert on what each account sees and, where useful, on what collabFetch
 * returns.
 */
package app.collab

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.lifecycle.SavedStateHandle
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.JoinMode
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Collaboration from the trip screen, as two users live it: the owner lin and the member mei, each
 * in a new process (a fresh MainActivity on a switched session) over the native-core stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CollabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private val client = standInClient(context)
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var canvasId: String
    private lateinit var mei: String

    @Before
    fun ownersTrip() {
        runBlocking { ownerSignedInWithATrip() }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
    }

    private suspend fun ownerSignedInWithATrip() {
        client.setFlagPersisted("app_privacy.accepted.V2.0.1-APP", 1L)
        mei = client.authLoginEmail("mei@example.com", "482913", null, null).userId!!
        client.authLogout()
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("成都 2天 宽窄巷子 武侯祠", null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        canvasId = creation.canvasId!!
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** A new process signed in as [email], launched with [intent] or from the launcher. */
    private fun launchAs(email: String, intent: Intent? = null) {
        // The previous scenario is closed before the session changes, so no activity of the old
        // user keeps running against the switched client.
        scenario?.close()
        runBlocking {
            client.authLogout()
            client.authLoginEmail(email, "482913", null, null)
        }
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        // Without an intent the launcher path is taken; with one, MainActivity starts from that
        // intent, as it would from a link.
        scenario = (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
            .also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        compose.waitForIdle()
    }

    /** [email]'s trip as the shell opens it, on its day list. */
    private fun tripAs(email: String) {
        launchAs(email)
        click("tab.trips")
        click("trips.item.$canvasId")
        await(hasTestTag("trip.items"))
    }

    /** [email]'s collaboration pane, through the trip screen's collaboration tab. */
    private fun collabPaneAs(email: String) {
        tripAs(email)
        click("canvas.pane.collab")
        await(hasTestTag("collab.pane"))
    }

    /** [email]'s panel under the trip's [stop] in the day list, once the collaboration has come in. */
    private fun stopPanelAs(email: String, stop: String) {
        tripAs(email)
        compose.waitUntil(10_000) {
            // performScrollToNode throws while no collab.poi node exists for the stop, so
            // runCatching turns each failure into a retry until the 10 s limit.
            runCatching { compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasTestTag("collab.poi.$stop")) }.isSuccess
        }
    }

    private fun await(matcher: SemanticsMatcher) = try {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        throw e
    }

    /**
     * Waits the other way round from await: until no node matches, failing after 10 s.
     */
    private fun gone(matcher: SemanticsMatcher) = compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    private fun click(matcher: SemanticsMatcher) {
        await(matcher)
        // What lies in the pane is scrolled into view first; sheets and dialogs are windows of their own.
        if (compose.onAllNodes(matcher and hasAnyAncestor(hasTestTag("collab.pane"))).fetchSemanticsNodes().isNotEmpty()) {
            compose.onNode(hasTestTag("collab.pane")).performScrollToNode(matcher)
        }
        compose.onAllNodes(matcher).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun click(tag: String) = click(hasTestTag(tag))

    private fun textOf(tag: String): String {
        await(hasTestTag(tag))
        // The node's Text entries are joined with the default ", " separator; a node without a
        // Text property fails on the !!.
        return compose.onNode(hasTestTag(tag)).fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)!!.joinToString { it.text }
    }

    /** mei joined as a participant, as an approved request leaves her. */
    private fun meiJoined() = runBlocking {
        val token = client.inviteCreate(canvasId).token!!
        client.authLogout()
        client.authLoginEmail("mei@example.com", "482913", null, null)
        client.inviteJoin(token)
        client.authLogout()
        client.authLoginEmail("lin@example.com", "482913", null, null)
        // The member is signed in only long enough to join; the owner's session is restored for
        // the approval, and the client is left signed in as the owner.
        client.collabAction(canvasId, XpCollabAction.approve(mei, MemberRole.PARTICIPANT))
    }

    @Test
    fun anInviteLinkOpenedByAnotherUserIsJoinedOnceTheOwnerApproves() {
        collabPaneAs("lin@example.com")
        click("collab.invite.create")
        val url = textOf("collab.invite.url")

        // The URL read from the owner's pane is opened as an ACTION_VIEW intent aimed at
        // MainActivity, in a fresh session signed in as the member.
        launchAs("mei@example.com", Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(context, MainActivity::class.java))
        click("invite.join")
        // After joining, the member sees the pending text; she becomes a member only once the
        // owner approves below.
        await(hasText("已申请，等待通过"))

        collabPaneAs("lin@example.com")
        click("collab.request.approve.$mei")
        await(hasTestTag("collab.member.$mei"))

        collabPaneAs("mei@example.com")
        await(hasTestTag("collab.member.$mei"))
        await(hasText("协作者"))
    }

    @Test
    fun aMembersProposalIsAdoptedIntoADayAndAnotherDismissed() {
        meiJoined()
        collabPaneAs("mei@example.com")
        click("collab.propose.open")
        compose.onNode(hasTestTag("collab.propose.query")).performTextInput("大熊猫基地")
        click("collab.propose.search")
        click("collab.propose.result.0")
        compose.onNode(hasTestTag("collab.propose.reason")).performTextInput("看熊猫")
        click("collab.propose.submit")
        await(hasText("大熊猫基地"))
        runBlocking {
            // The client is still signed in as the member after collabPaneAs, so this second
            // proposal is hers, picking result 0 of the search.
            val search = client.poiSearch(canvasId, -1, "杜甫草堂")
            client.collabAction(canvasId, XpCollabAction.propose(search.searchId!!, 0, null))
        }

        collabPaneAs("lin@example.com")
        // Adopting proposal 1 and dismissing proposal 2 each need a confirming click; the status
        // text must then read ADOPTED and DISMISSED.
        click("collab.proposal.adopt.1")
        click("collab.proposal.adopt.confirm.1")
        await(hasText("ADOPTED"))
        click("collab.proposal.dismiss.2")
        click("collab.proposal.dismiss.confirm")
        await(hasText("DISMISSED"))
        tripAs("lin@example.com")
        // Scrolling the owner's day list to the adopted place's name fails unless the adoption
        // added it to the trip.
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasText("大熊猫基地"))

        collabPaneAs("mei@example.com")
        await(hasText("ADOPTED"))
        await(hasText("DISMISSED"))
    }

    @Test
    fun aMemberSignsUpForAStopCancelsSignsUpAgainAndChecksIn() {
        meiJoined()
        // Check-in is enabled with a 15-minute lead through the client, before any screen opens.
        runBlocking { client.collabAction(canvasId, XpCollabAction.checkinConfig(true, 15)) }
        // The stop id is built as canvasId-1-1, and every panel tag below is keyed by it.
        val stop = "$canvasId-1-1"
        stopPanelAs("mei@example.com", stop)
        click("collab.poi.signup.$stop")
        click("collab.poi.cancel.$stop")
        click("collab.poi.signup.$stop")
        // Signing up, cancelling and signing up again must still leave the member able to check
        // in, which shows as the checked tag.
        click("collab.poi.checkin.$stop")
        await(hasTestTag("collab.poi.checked.$stop"))

        stopPanelAs("lin@example.com", stop)
        // The owner sees the member's name once after the sign-up label, even though she signed up
        // twice.
        assertEquals("已报名：mei", textOf("collab.poi.signups.$stop"))
    }

    @Test
    fun theOwnersCheckinLeadTimeIsSaved() {
        collabPaneAs("lin@example.com")
        click("collab.checkin.enabled")
        // The lead time is picked by its visible text, not by a tag; save then commits both the
        // switch and the lead.
        click(hasText("15 分钟"))
        click("collab.checkin.save")
        compose.waitForIdle()

        // collabFetch reads the values back from the core, so the save must have reached it and
        // not just the screen.
        val saved = runBlocking { client.collabFetch(canvasId) }
        assertEquals(true, saved.checkinEnabled)
        assertEquals(15L, saved.checkinLeadMinutes)
    }

    @Test
    fun aMemberLeavesAndIsGoneFromTheOwnersMembers() {
        meiJoined()
        collabPaneAs("mei@example.com")
        click("collab.leave")
        click("collab.leave.confirm")
        // Leaving closes the trip screen.
        gone(hasTestTag("canvas.pane.collab"))

        collabPaneAs("lin@example.com")
        // The owner's own row is awaited first, using the myUserId that collabFetch reports, so
        // the absence check below runs on a loaded list.
        await(hasTestTag("collab.member.${runBlocking { client.collabFetch(canvasId).myUserId }}"))
        assertFalse(compose.onAllNodes(hasTestTag("collab.member.$mei")).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun theOwnerMakesAMemberEditorThenRemovesHer() {
        meiJoined()
        collabPaneAs("lin@example.com")
        click("collab.member.menu.$mei")
        click("collab.member.editor.$mei")
        // Both matchers must hold on the same node: the member's row itself must carry the role
        // text.
        await(hasTestTag("collab.member.$mei") and hasText("管理员"))

        collabPaneAs("mei@example.com")
        await(hasTestTag("collab.member.$mei") and hasText("管理员"))

        collabPaneAs("lin@example.com")
        click("collab.member.menu.$mei")
        click("collab.member.remove.$mei")
        gone(hasTestTag("collab.member.$mei"))
        // The core's member list must drop her too, not just the owner's screen.
        assertEquals(null, runBlocking { client.collabFetch(canvasId) }.members.firstOrNull { it.userId == mei })
    }

    @Test
    fun aMembersAttemptAtAnOwnersActionIsRefusedAsTheCoreReports(): Unit = runBlocking {
        meiJoined()
        client.authLogout()
        client.authLoginEmail("mei@example.com", "482913", null, null)
        // The view model is built straight from a SavedStateHandle that holds the canvasId, with
        // the client signed in as the member.
        val model = CollabViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))
        model.loadCollab()

        // launchAction returns false when the core refuses. The error state then carries the
        // collab_error string with the core's own message, and no action remains in progress.
        assertFalse(model.launchAction(XpCollabAction.checkinConfig(true, 5)))
        assertEquals(CollabUiError(R.string.collab_error, "只有创建者可以这样做"), model.getErrorState())
        assertFalse(model.isActionInProgress())
    }
}
