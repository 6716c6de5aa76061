/*
 * Tests the owner's collaboration pane inside MainActivity, with a second account already approved
 * as a participant. The @Before setup switches the client between the two accounts by logging out
 * and in, and ends signed in as the owner, so the launched app sees the owner's session and a trip
 * with two members. The click helper waits for a matcher, scrolls the pane to it only when the
 * node sits inside collab.pane, fires OnClick on the first match and waits for idle. await prints
 * the whole semantics tree before rethrowing a timeout.
 */
package app.collab

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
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
import androidx.compose.ui.test.printToString
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.ui.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
 * The owner lin's collaboration pane, reached through the trips list and the trip screen's
 * collaboration tab: the member list's manage toggle and the WeChat invite.
 */
@RunWith(RobolectricTestRunner::class)
class CollabPaneTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private val client = standInClient(context)
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var canvasId: String
    private lateinit var mei: String

    /** lin's trip, and mei in it as a participant. */
    @Before
    fun linsTripWithMei() {
        runBlocking {
            client.setFlagPersisted("app_privacy.accepted.V2.0.1-APP", 1L)
            // Signing the member in first yields her userId, which the member tags and the approve
            // action use later.
            mei = client.authLoginEmail("mei@example.com", "482913", null, null).userId!!
            client.authLogout()
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("成都 2天 宽窄巷子 武侯祠", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            canvasId = creation.canvasId!!
            // The invite is created as the owner, joined as the member and approved as the owner
            // again; each step needs that account's session, hence the logout and login between
            // steps.
            val token = client.inviteCreate(canvasId).token!!
            client.authLogout()
            client.authLoginEmail("mei@example.com", "482913", null, null)
            client.inviteJoin(token)
            client.authLogout()
            client.authLoginEmail("lin@example.com", "482913", null, null)
            client.collabAction(canvasId, XpCollabAction.approve(mei, MemberRole.PARTICIPANT))
        }
        // Startup initializers run through the InitializationProvider before launch, and both
        // first-launch flags are cleared before the activity starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        // The activity's enter-animation callback is invoked directly; the clicks below look for
        // content that waits on it.
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("tab.trips")
        click("trips.item.$canvasId")
        click("canvas.pane.collab")
        await(hasTestTag("collab.pane"))
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun await(matcher: SemanticsMatcher) = try {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        throw e
    }

    private fun click(matcher: SemanticsMatcher) {
        await(matcher)
        // Only nodes inside collab.pane are scrolled to; a match outside it, such as a dialog
        // button, is clicked where it is.
        if (compose.onAllNodes(matcher and hasAnyAncestor(hasTestTag("collab.pane"))).fetchSemanticsNodes().isNotEmpty()) {
            compose.onNode(hasTestTag("collab.pane")).performScrollToNode(matcher)
        }
        compose.onAllNodes(matcher).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun click(tag: String) = click(hasTestTag(tag))

    @Test
    fun theManageToggleFoldsTheMemberListToItsCountAndBack() {
        await(hasTestTag("collab.member.$mei"))
        click("collab.members.manage")
        // Folding is checked by the member's row leaving the tree and the count text appearing;
        // unfolding is checked by the row coming back.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("collab.member.$mei")).fetchSemanticsNodes().isEmpty() }
        await(hasText("2 位成员"))
        click("collab.members.manage")
        await(hasTestTag("collab.member.$mei"))
    }

    @Test
    fun theOwnerSendsANewInviteLinkToWechat() {
        // StandInWechat is installed on the application before the invite button is clicked, and
        // the disclosure dialog must be accepted before anything is sent.
        StandInWechat.install(context as Application)
        click("collab.invite.wechat")
        click(hasText(context.getString(R.string.wechat_disclosure_accept)))
        var sent: Intent? = null
        compose.waitUntil(10_000) {
            // Each check drains the main looper, then takes started activities one by one until
            // one targets com.tencent.mm with a command-type extra of 2; any activities taken
            // before it are dropped.
            shadowOf(Looper.getMainLooper()).idle()
            sent = generateSequence { shadowOf(context as Application).nextStartedActivity }
                .firstOrNull { it.component?.packageName == "com.tencent.mm" && it.getIntExtra("_wxapi_command_type", 0) == 2 }
            sent != null
        }
        // A link message to the moments, carrying an invite the core previews as this trip's.
        val request = SendMessageToWX.Req(sent!!.extras)
        assertEquals(1, request.scene)
        val url = (request.message.mediaObject as WXWebpageObject).webpageUrl
        // The invite token is the last path segment of the shared URL; previewing it must resolve
        // to this test's canvasId.
        assertEquals(canvasId, runBlocking { client.invitePreview(url.substringAfterLast('/')) }.canvasId)
    }
}
