package app.share

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.SavedStateHandle
import app.R
import app.account.Shell
import app.bridge.ConsentManager
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.CanvasItemSaver
import app.poster.PosterDialog
import app.shell.LocalShellBridge
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.ui.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.QrCode
import stubs.StandInMediaStore
import stubs.StandInWechat

/** A trip's share link, opening and copying it as another user, and the trip poster (save, WeChat). */
@RunWith(RobolectricTestRunner::class)
class TripShareTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val shell = Shell(compose)
    private val client: NativeCoreClient = standInClient(shell.app)

    /** Lin's trip, open in the trip screen's view model as CanvasScreen opens it. */
    private fun linsTrip(): CanvasDetailViewModel = runBlocking {
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        CanvasDetailViewModel(client, SavedStateHandle(mapOf("canvasId" to creation.canvasId!!))).also {
            it.initialize(null)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    }

    /** The share link the share sheet got from the trip screen's share. */
    private fun sharedLink(vm: CanvasDetailViewModel): String {
        vm.shareLink(null, CanvasItemSaver(shell.app))
        idleUntil { !vm.shareLoadingState.value }
        val chooser = shadowOf(shell.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** The poster dialog as the trip screen shows it, in the app's activity, with the app's WeChat bridge. */
    private fun showPoster(vm: CanvasDetailViewModel) {
        vm.buildPoster()
        idleUntil { !vm.posterLoading.value }
        TravelAgentApp.defaultModule.firstLaunch.set(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bridge = ConsentManager(client, shell.app).apply {
            val session = runBlocking { client.authState() }
            generationProvider = { session.generation }
            currentAccountId = { session.userId }
        }
        activity.setContent {
            CompositionLocalProvider(LocalShellBridge provides bridge) {
                PosterDialog(vm.poster.value, vm.posterLoading.value, vm.posterError.value, {}, "行程海报", "", "分享")
            }
        }
        shell.await(hasTestTag("poster.image"))
    }

    private fun shareToWechat() {
        shell.click("poster.share")
        shell.click(hasText(shell.app.getString(R.string.wechat_disclosure_accept)))
    }

    @Test
    fun theShareLinkGoesToTheShareSheetAndAnotherUserCopiesTheTrip() {
        val vm = linsTrip()
        val link = sharedLink(vm)
        assertTrue(link, link.matches(Regex("https://[^/]+/api/share/[A-Za-z0-9_-]+/view")))
        val clip = shell.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(link, clip.getItemAt(0).text.toString())
        val title = vm.currentCanvas()!!.title

        runBlocking { client.authLogout() }
        shell.signInByEmail("mei@example.com")
        shell.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(shell.app, MainActivity::class.java)).use {
            shell.click("privacy.accept")
            shell.click("public.save")
            idleUntil { runBlocking { client.canvasList() }.items.any { it.title == title } }
        }
    }

    @Test
    fun thePosterCarriesTheLinkIsSavedToTheGalleryAndSentToWechatAsAnImage() {
        Robolectric.setupContentProvider(StandInMediaStore::class.java, "media")
        StandInWechat.install(shell.app)
        val vm = linsTrip()
        val token = sharedLink(vm).split('/').dropLast(1).last()
        showPoster(vm)
        // The QR code the poster draws encodes the core's link of the same share.
        val qrText = vm.poster.value!!.qrUrl!!
        assertEquals(vm.posterUrl.value, qrText)
        assertTrue(qrText, qrText.endsWith("/s/$token"))
        val matrix = QrCode.encode(qrText)
        val qr = QrCode.createBitmap(1, qrText)!!
        for (y in matrix.indices) for (x in matrix.indices) {
            assertEquals(matrix[y][x], qr.getPixel(x + 4, y + 4) == android.graphics.Color.BLACK)
        }

        shell.click("poster.save")
        shell.await(hasText(shell.app.getString(R.string.poster_saved)))
        shell.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("image/png", it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)))
            assertTrue(it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)) > 0)
        }

        shareToWechat()
        var sent: Intent? = null
        idleUntil {
            sent = generateSequence { shadowOf(shell.app).nextStartedActivity }
                .firstOrNull { it.component?.packageName == "com.tencent.mm" && it.getIntExtra("_wxapi_command_type", 0) == 2 }
            sent != null
        }
        val request = SendMessageToWX.Req(sent!!.extras)
        val image = request.message.mediaObject as WXImageObject
        val bytes = shell.app.contentResolver.openInputStream(Uri.parse(image.imagePath))!!.use { it.readBytes() }
        assertTrue(bytes.isNotEmpty())
        shell.await(hasText(shell.app.getString(R.string.share_upload_success_label)))
    }

    @Test
    fun withoutWechatInstalledThePosterShareSaysItIsUnavailable() {
        val vm = linsTrip()
        showPoster(vm)
        shareToWechat()
        shell.await(hasText(shell.app.getString(R.string.place_share_unavailable)))
        assertNotNull(vm.poster.value)
    }
}
