/*
 * Builds a NativeCoreClient from a fresh CoreHandle, OkHttpTransport, SecureSessionStore and
 * AndroidPlatformBridge, and drives it through runBlocking. The tests cover email sign-in and
 * sign-out, persisted flags, trip creation and memo edits, error categories, and the secure
 * session store's logged results. Every call to client() makes a new client over the same
 * filesDir/xingpu data directory, so anything the core persists there is seen by the next client.
 */
package com.ixtanor.core.shared

import android.content.Context
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The core client against the native-core stand-in (stubs/ShadowNativeCore), built as ServiceProvider builds it. */
@RunWith(RobolectricTestRunner::class)
class NativeCoreClientTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun client(): NativeCoreClient {
        // The path is the same on every call, and mkdirs makes sure it exists before the core uses
        // it as dataDir.
        val cacheRoot = File(context.filesDir, "xingpu").also { it.mkdirs() }
        // The reporters need this handle before the client exists; its ptr is filled with the
        // client's core only after construction.
        val coreHandle = CoreHandle()
        val transport = OkHttpTransport(JniHttpReporter(coreHandle))
        val sessionStore = SecureSessionStore(context, JniSecureReporter(coreHandle), "xingpu_session")
        val platformBridge = AndroidPlatformBridge(transport, sessionStore)
        // HTTPS origins with insecure HTTP disallowed.
        return NativeCoreClient(
            config = CoreConfig(
                environmentId = "prod",
                apiOrigin = "https://www.service.example",
                shareOrigin = "https://www.service.example",
                accountWebOrigin = "https://www.service.example",
                dataDir = cacheRoot.absolutePath,
                allowInsecureHttp = false,
                analyticsMetadata = CoreAnalyticsMetadata(appVersion = "1.0.8", locale = "zh"),
            ),
            bridge = platformBridge,
            networkMonitor = NetworkMonitor(context),
        ).also { coreHandle.ptr.set(it.core) }
    }

    @Test
    fun emailLoginSignsInAndLogoutEndsTheSession() = runBlocking {
        val client = client()
        var invalidations = 0
        // The callback only counts calls.
        client.observeSessionInvalidation { invalidations++ }

        client.authLoginEmail("lin@example.com", "482913", null, null)
        val session = client.authState()
        assertTrue(session.signedIn)
        assertEquals("lin", session.nickname)

        // The counter is reset after sign-in, so the assertion counts only what logout fires:
        // exactly one.
        invalidations = 0
        client.authLogout()
        assertFalse(client.authState().signedIn)
        assertEquals(1, invalidations)
    }

    @Test
    fun persistedFlagSurvivesANewClientOnTheSameDataDir() = runBlocking {
        // The flag is written by one client and read back as 2 by a second, separate client.
        client().setFlagPersisted("privacy_consent", 2L)
        assertEquals(2L, client().flag("privacy_consent"))
    }

    @Test
    fun createdTripIsListedAndItsEditIsReadBack() = runBlocking {
        val client = client()
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
        var creation = started
        // Polls until state equals 4, then takes the canvas id, which !! requires to be non-null.
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        val canvasId = creation.canvasId!!
        // The prompt asks for two days, so the new trip must be listed with dayCount 2.
        assertTrue(client.canvasList().items.any { it.id == canvasId && it.dayCount == 2 })

        // days[1] is the second day, which must hold exactly one item.
        val item = client.fetchCanvasDisplay(canvasId).days[1].items.single()
        assertEquals("灵隐寺", item.name)
        // A MEMO edit aimed at the item's routeItemId comes back as memoEditorInitial on the next
        // fetch.
        client.mutateField(canvasId, XpEdit(EditKind.MEMO).apply { targetId = item.routeItemId; stringValue = "早上八点前到" })
        assertEquals("早上八点前到", client.fetchCanvasDisplay(canvasId).days[1].items.single().memoEditorInitial)
    }

    @Test
    fun unknownTripFailsWithItsCategory() = runBlocking {
        val client = client()
        client.authLoginEmail("lin@example.com", "482913", null, null)
        try {
            client.fetchCanvasDisplay("no-such-trip")
            // Reached only if no exception is thrown; any exception other than CoreException
            // propagates out of the test.
            fail()
        } catch (e: CoreException) {
            assertEquals(CoreErrorCategory.NOT_FOUND_OR_GONE, e.category)
        }
    }

    /** SessionStoreTask: the core's load reaches runLoad and its clear runClear (Robolectric has no key store). */
    @Test
    fun restoreLoadsTheSecureSessionAndLogoutClearsIt() = runBlocking {
        val client = client()
        client.authRestore()
        client.authLogout()
        // The secure store's answers are the "app_core" log lines that start with "secure ".
        fun answers() = ShadowLog.getLogsForTag("app_core").map { it.msg }.filter { it.startsWith("secure ") }
        val deadline = System.currentTimeMillis() + 5_000
        // The answers arrive asynchronously, so this polls every 10 ms for up to 5 s until both
        // appear: load with status 1, then clear with status 0.
        while (answers().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(listOf("secure load session: status 1", "secure clear session: status 0"), answers())
    }
}
