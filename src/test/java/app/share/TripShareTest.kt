/*
 * Exercises trip sharing through a Shell helper around MainActivity. Before each test the first
 * account signs in and creates a trip by polling its task. The test then launches the app, accepts
 * privacy and opens that trip from the trips list until the share button appears. Each wait idles
 * the main looper, and started activities are drained from the shadow application's queue. The
 * tests cover the share link, its clipboard copy and a second account saving a copy; the poster's
 * QR code, gallery save and WeChat image; and the unavailable message shown without WeChat.
 */
package app.share

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import app.R
import app.account.Shell
import app.jalvenor.CanvasDetailViewModel
import app.trip.ui2.PlanViewModel
import app.trip.ui2.standInClient
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.XpPoster
import com.ixtanor.ui.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.QrCode
import stubs.StandInMediaStore
import stubs.StandInWechat

/**
 * A trip's share link, opening and copying it as another user, and the trip poster (save, WeChat),
 * as a user reaches them: MainActivity, signed in, a created trip tapped in the trips list, and the
 * trip screen's share and poster buttons.
 */
@RunWith(RobolectricTestRunner::class)
class TripShareTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val shell = Shell(compose)
    /**
     * Built on the shell's application, so its canvasList calls see the trips that the launched
     * app creates and saves.
     */
    private val client: NativeCoreClient = standInClient(shell.app)
    /**
     * Nullable so that a test which closes the scenario early can clear it, and close() then skips
     * it.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var canvasId: String

    /** Lin, signed in, creates a trip and opens it from the trips list. */
    @Before
    fun openLinsTrip() {
        shell.signInByEmail("lin@example.com")
        canvasId = runBlocking {
            val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        scenario = shell.launch()
        shell.click("privacy.accept")
        shell.click("tab.trips")
        shell.click("trips.item.$canvasId")
        shell.await(hasTestTag("canvas.share"))
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Idles the main looper on every check, so posted work such as starting intents runs
        // before done is evaluated.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    }

    private fun started(match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        idleUntil {
            // Pulls started activities one at a time until one matches. Intents that do not match
            // are consumed and are not seen by later calls.
            found = generateSequence { shadowOf(shell.app).nextStartedActivity }.firstOrNull(match)
            found != null
        }
        return found!!
    }

    /** The share link the share sheet got from the trip screen's share button. */
    private fun sharedLink(): String {
        shell.click("canvas.share")
        // The share button starts a chooser that wraps the actual SEND intent in EXTRA_INTENT.
        val chooser = started { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** The trip screen's poster button: the dialog shows the drawn poster; the poster it drew. */
    private fun showPoster(): XpPoster {
        shell.click("canvas.poster")
        shell.await(hasTestTag("poster.image"))
        var store: ViewModelStore? = null
        // The poster's view model lives in the jobTracker store of the activity's PlanViewModel.
        // single() below requires exactly one CanvasDetailViewModel in that store.
        scenario!!.onActivity { store = ViewModelProvider(it)[PlanViewModel::class.java].jobTracker }
        val screen = store!!.keys().map { store!![it] }.filterIsInstance<CanvasDetailViewModel>().single()
        return screen.poster.value!!
    }

    private fun shareToWechat() {
        shell.click("poster.share")
        // Accepts the WeChat disclosure by its button text before the share goes on.
        shell.click(hasText(shell.app.getString(R.string.wechat_disclosure_accept)))
    }

    @Test
    fun theShareLinkGoesToTheShareSheetAndAnotherUserCopiesTheTrip() {
        val link = sharedLink()
        // Expected form: https, any host, then /api/share/, a token of letters, digits, _ or -,
        // then /view.
        assertTrue(link, link.matches(Regex("https://[^/]+/api/share/[A-Za-z0-9_-]+/view")))
        val clip = shell.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(link, clip.getItemAt(0).text.toString())
        val title = runBlocking { client.canvasList() }.items.single { it.id == canvasId }.title
        // The first account's activity is closed and cleared, so close() does not close it a
        // second time.
        scenario!!.close()
        scenario = null

        runBlocking { client.authLogout() }
        shell.signInByEmail("mei@example.com")
        // Android opens the link as an implicit VIEW intent, at the activity whose filter matches it.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Resolves the activity whose filter matches the link, then launches it explicitly by
        // package and class name.
        val opener = shell.app.packageManager.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        shell.launch(view.setClassName(opener.packageName, opener.name)).use {
            // Either the privacy gate or the save button can come first, depending on whether
            // consent is still pending in this launch.
            shell.await(hasTestTag("privacy.accept") or hasTestTag("public.save"))
            if (shell.shown(hasTestTag("privacy.accept"))) shell.click("privacy.accept")
            shell.click("public.save")
            // Done once a trip with the original title appears in the second account's list.
            idleUntil { runBlocking { client.canvasList() }.items.any { it.title == title } }
        }
    }

    @Test
    fun thePosterCarriesTheLinkIsSavedToTheGalleryAndSentToWechatAsAnImage() {
        // Registers the media content provider under the "media" authority, so the gallery save
        // and the query below have a provider to use.
        Robolectric.setupContentProvider(StandInMediaStore::class.java, "media")
        StandInWechat.install(shell.app)
        // The token is the second-to-last path segment; for .../share/abc/view it is abc.
        val token = sharedLink().split('/').dropLast(1).last()
        val poster = showPoster()
        // The QR code the dialog drew encodes the core's link of the share the button created.
        val qrText = poster.qrUrl!!
        assertTrue(qrText, qrText.endsWith("/s/$token"))
        val matrix = QrCode.encode(qrText)
        val qr = QrCode.createBitmap(1, qrText)!!
        // Compares each QR matrix cell with the bitmap pixel shifted by four in both axes: a set
        // cell must be black, a clear one must not.
        for (y in matrix.indices) for (x in matrix.indices) {
            assertEquals(matrix[y][x], qr.getPixel(x + 4, y + 4) == android.graphics.Color.BLACK)
        }

        shell.click("poster.save")
        shell.await(hasText(shell.app.getString(R.string.poster_saved)))
        shell.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            // Exactly one image is saved, and it is a PNG with a nonzero size.
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("image/png", it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)))
            assertTrue(it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)) > 0)
        }

        shareToWechat()
        // Matched by the WeChat package name and the command-type extra equal to 2.
        val sent = started { it.component?.packageName == "com.tencent.mm" && it.getIntExtra("_wxapi_command_type", 0) == 2 }
        val request = SendMessageToWX.Req(sent.extras)
        val image = request.message.mediaObject as WXImageObject
        // The image is passed as a content path, so its bytes are read back through the content
        // resolver to prove it is not empty.
        val bytes = shell.app.contentResolver.openInputStream(Uri.parse(image.imagePath))!!.use { it.readBytes() }
        assertTrue(bytes.isNotEmpty())
        shell.await(hasText(shell.app.getString(R.string.share_upload_success_label)))
    }

    @Test
    fun withoutWechatInstalledThePosterShareSaysItIsUnavailable() {
        // This test does not install the WeChat helper, so sharing reports the feature as
        // unavailable while the poster image stays shown.
        showPoster()
        shareToWechat()
        shell.await(hasText(shell.app.getString(R.string.place_share_unavailable)))
        shell.await(hasTestTag("poster.image"))
    }
}
