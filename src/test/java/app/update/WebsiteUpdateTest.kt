package app.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixtanor.TravelAgentApp
import com.ixtanor.ui.MainActivity
import java.io.File
import java.security.KeyStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * The website update from MainActivity, with the feed and the APK served over HTTPS by a
 * MockWebServer on this machine (-Dxingpu.update.versionUrl / -Dxingpu.update.apkUrl point the app
 * at it) and DownloadManager played by the stand-in in stubs/. The installed app is version 108.
 */
@RunWith(RobolectricTestRunner::class)
class WebsiteUpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    private var feed = ""
    private var apk = Buffer()
    /** Set to cut the next feed off half-way through its body. */
    private var cutTheNextFeed = false

    /** The certificate that signs the installed app and the APKs published for it. */
    private val signer = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("308201a2300d06092a"))) }

    /** The system properties this test sets, with the values they had before. */
    private val settings = listOf(
        "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword",
        "xingpu.update.versionUrl", "xingpu.update.apkUrl",
    ).associateWith { System.getProperty(it) }

    @Before
    fun serveTheFeedOnThisMachine() {
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        // The feed must be HTTPS: the server holds a certificate for localhost that this JVM trusts.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        val trust = File.createTempFile("update-trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("feed", certificate.certificate)
            trust.outputStream().use { store(it, "changeit".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trust.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/version.json" -> MockResponse().setBody(feed).apply {
                    if (cutTheNextFeed) socketPolicy = SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY
                    cutTheNextFeed = false
                }
                "/app.apk" -> MockResponse().setBody(apk.clone())
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        System.setProperty("xingpu.update.versionUrl", server.url("/version.json").toString())
        System.setProperty("xingpu.update.apkUrl", server.url("/app.apk").toString())
        // The installed app carries the publisher's certificate, and installs are allowed.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signer
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun stopTheServer() {
        server.shutdown()
        settings.forEach { (name, value) -> if (value == null) System.clearProperty(name) else System.setProperty(name, value) }
    }

    private fun publish(versionCode: Long, apkBytes: ByteArray = "android package $versionCode".toByteArray()) {
        feed = """{"versionCode":$versionCode,"versionName":"1.0.${versionCode - 100}","releaseNotes":"修复了一些问题"}"""
        apk = Buffer().write(apkBytes)
    }

    /**
     * Robolectric's PackageManager cannot read an APK, so the platform is told what the published
     * one holds wherever the app reads it: its copy in files/updates, while it is checked and after.
     */
    private fun packageManagerReadsThePublishedApk(versionCode: Long) {
        val archive = PackageInfo().apply {
            packageName = app.packageName
            longVersionCode = versionCode
            signingInfo = signer
        }
        val copy = File(app.filesDir, "updates/website-update-$versionCode.apk")
        shadowOf(app.packageManager).setPackageArchiveInfo(copy.path + ".part", archive)
        shadowOf(app.packageManager).setPackageArchiveInfo(copy.path, archive)
    }

    /** Launches the app and passes the consent gate: the trips shell (and its update prompt) starts. */
    private fun launchPastTheGate(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.onEnterAnimationComplete() }
        click("privacy.accept")
        compose.waitUntil(10_000) { shown("tab.me") }
        return scenario
    }

    private fun shown(tag: String) = compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

    private fun shownText(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun click(tag: String) {
        compose.waitUntil(10_000) { shown(tag) }
        compose.onNode(hasTestTag(tag)).performClick()
    }

    /** Runs what other threads posted to the main thread (the download's completion broadcast and what follows it). */
    private fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    private fun startedInstall(): Intent? {
        var intent = shadowOf(app).nextStartedActivity
        while (intent != null && intent.action != Intent.ACTION_VIEW) intent = shadowOf(app).nextStartedActivity
        return intent
    }

    /** After the start's check, checks again by hand on the Me tab and waits for "the latest" toast. */
    private fun checkByHandOnTheMeTabAfterTheFirstCheck() {
        compose.waitUntil(10_000) { server.requestCount == 1 }
        click("tab.me")
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasTestTag("me.update.check"))
        click("me.update.check")
        compose.waitUntil(10_000) { server.requestCount == 2 && ShadowToast.getTextOfLatestToast() == "已是最新版本，无需更新" }
    }

    @Test
    fun aNewerVersionIsOfferedAndAcceptingItDownloadsChecksAndInstallsIt() {
        publish(109)
        packageManagerReadsThePublishedApk(109)
        launchPastTheGate().use {
            compose.waitUntil(10_000) { shownText("发现新版本 1.0.9") }
            click("website.update.confirm")
            var install: Intent? = null
            compose.waitUntil(10_000) { idleMainLooper(); install = startedInstall(); install != null }
            assertEquals("application/vnd.android.package-archive", install!!.type)
            assertEquals("content://cn.ralvavel.xpzj.fileprovider/updates/website-update-109.apk", install!!.data.toString())
            // The installer is handed the checked copy in the app's own files.
            assertEquals("android package 109", File(app.filesDir, "updates/website-update-109.apk").readText())
        }
    }

    @Test
    fun aDownloadThatFailsTheCheckIsRemovedAndReported() {
        publish(109, "not an android package".toByteArray())
        launchPastTheGate().use {
            click("website.update.confirm")
            compose.waitUntil(10_000) { shownText("下载失败或未通过校验") }
            assertNull(startedInstall())
            assertFalse(File(app.getExternalFilesDir(null), "updates/website-update-109.apk").exists())
            assertFalse(File(app.filesDir, "updates/website-update-109.apk").exists())
            assertEquals(0L, app.getSharedPreferences("website_updates", Context.MODE_PRIVATE).getLong("download_id", 0L))
        }
    }

    @Test
    fun theInstalledVersionIsNotOffered() {
        publish(108)
        launchPastTheGate().use {
            // At least one feed request: an earlier test's app, still running in this JVM, may check this server too.
            compose.waitUntil(30_000) { server.requestCount >= 1 }
            compose.waitForIdle()
            assertFalse(shown("website.update.dialog"))
        }
    }

    @Test
    fun withoutANetworkTheFeedWaitsForConnectivity() {
        publish(109)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        connectivity.setDefaultNetworkActive(false)
        launchPastTheGate().use {
            compose.waitForIdle()
            assertEquals(0, server.requestCount)
            // The network comes back: the feed is checked and the newer version offered.
            val network = ShadowNetwork.newInstance(1)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivity.networkCallbacks.toList().forEach {
                it.onAvailable(network)
                it.onCapabilitiesChanged(network, capabilities)
            }
            compose.waitUntil(10_000) { shownText("发现新版本 1.0.9") }
        }
    }

    @Test
    fun aCheckByHandOnTheMeTabSaysTheInstalledVersionIsTheLatest() {
        publish(108)
        launchPastTheGate().use {
            checkByHandOnTheMeTabAfterTheFirstCheck()
            compose.waitUntil(10_000) { shown("me.update.check") }
        }
    }

    @Test
    fun aFeedCutOffMidBodyFailsItsCheckAndACheckByHandStillRuns() {
        publish(108)
        cutTheNextFeed = true
        launchPastTheGate().use {
            checkByHandOnTheMeTabAfterTheFirstCheck()
        }
    }
}
