/*
 * Tests CanvasDetailViewModel against a NativeCoreClient built by client(). Each test signs in and
 * makes a trip with createTrip(), opens a view model with openDetail(), and acts on it. It then
 * opens a second view model on the same client to check what the core kept. openDetail() idles the
 * main looper after initialize, so work posted there has run before state is read. Edits are
 * XpEdit values passed to submitEdit, whose job is joined before any check.
 */
package app.jalvenor

import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.ixtanor.core.shared.AndroidPlatformBridge
import com.ixtanor.core.shared.CoreAnalyticsMetadata
import com.ixtanor.core.shared.CoreConfig
import com.ixtanor.core.shared.CoreHandle
import com.ixtanor.core.shared.EditKind
import com.ixtanor.core.shared.JniHttpReporter
import com.ixtanor.core.shared.JniSecureReporter
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.NetworkState
import com.ixtanor.core.shared.OkHttpTransport
import com.ixtanor.core.shared.SecureSessionStore
import com.ixtanor.core.shared.XpEdit
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The trip detail's view model against the native-core stand-in (stubs/ShadowNativeCore). */
@RunWith(RobolectricTestRunner::class)
class CanvasDetailViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun client(): NativeCoreClient {
        val coreHandle = CoreHandle()
        val transport = OkHttpTransport(JniHttpReporter(coreHandle))
        val sessionStore = SecureSessionStore(context, JniSecureReporter(coreHandle), "xingpu_session")
        // The CoreHandle starts empty and is pointed at the client's core once the client is
        // built, so the HTTP and secure-store reporters sharing it reach that core.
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

    private suspend fun createTrip(client: NativeCoreClient, email: String, request: String): String {
        client.authLoginEmail(email, "482913", null, null)
        val started = client.tripCreateStart(request, null)
        var creation = started
        // Polls by taskId until state reads 4; canvasId must then be non-null.
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        return creation.canvasId!!
    }

    /** Opens the detail the way CanvasScreen does: keyed by the route's canvasId, then initialize. */
    private fun openDetail(client: NativeCoreClient, canvasId: String): CanvasDetailViewModel {
        // The canvasId key carries the trip id, so the view model is keyed by it before initialize
        // runs.
        val vm = CanvasDetailViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))
        vm.initialize(null)
        shadowOf(Looper.getMainLooper()).idle()
        return vm
    }

    @Test
    fun aStayLengthPickedOnATripItemIsSavedAndReadBack() = runBlocking {
        val client = client()
        val canvasId = createTrip(client, "lin@example.com", "北京 2天 故宫 颐和园")
        val vm = openDetail(client, canvasId)
        assertEquals(LoadState.READY, vm.currentLoadState())
        // The day and the first item picked when the trip opens become the edit's target.
        val day = vm.selectedDay()!!
        val item = day.items.first()

        // As the trip item's duration picker commits it.
        vm.submitEdit(
            XpEdit(EditKind.DURATION).apply {
                dayIndex = day.index
                targetId = item.routeItemId
                // 150 minutes as the picked duration; the reopened item must read back 150.
                intValue = 150L
            },
            null,
            CoroutineStart.DEFAULT,
            null,
            null,
        ).join()
        // join has waited for the edit's job; idling runs whatever it posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(vm.errorState.value)
        // A second view model re-reads from the core, so the check does not rest on the first
        // one's memory.
        val reopened = openDetail(client, canvasId)
        val saved = reopened.currentCanvas()!!.days[day.index].items.first { it.routeItemId == item.routeItemId }
        assertEquals(150L, saved.durationMinutes)
    }

    @Test
    fun aRenamedTripKeepsItsNewTitleAndPickedDay() = runBlocking {
        val client = client()
        val canvasId = createTrip(client, "lin@example.com", "成都 3天 宽窄巷子 武侯祠")
        val vm = openDetail(client, canvasId)

        RenameCanvasCall(vm, "成都慢游")()
        // Rename, then day 2 picked within this runBlocking scope; both the title and the day
        // index survive a reopen.
        SelectDayCoroutine(vm, 2).invoke(this)

        assertEquals(2, vm.currentDayIndex())
        val reopened = openDetail(client, canvasId)
        assertEquals("成都慢游", reopened.currentCanvas()!!.title)
        assertEquals(2, reopened.currentDayIndex())
    }

    @Test
    fun anEditMadeOfflineIsFlushedBeforeLeaving() = runBlocking {
        val client = client()
        val canvasId = createTrip(client, "lin@example.com", "西安 2天 兵马俑 大雁塔")
        val vm = openDetail(client, canvasId)
        val day = vm.selectedDay()!!
        val item = day.items.first()
        client.networkChanged(NetworkSnapshot(1L, NetworkState.UNAVAILABLE))
        vm.submitEdit(
            XpEdit(EditKind.DURATION).apply {
                dayIndex = day.index
                targetId = item.routeItemId
                intValue = 45L
            },
            null,
            CoroutineStart.DEFAULT,
            null,
            null,
        ).join()
        // With the network reported unavailable, the edit is kept as a single draft on the canvas.
        assertEquals(1, vm.currentCanvas()!!.drafts.size)

        client.networkChanged(NetworkSnapshot(2L, NetworkState.AVAILABLE))
        var left = false
        // Once the network is back, FlushFailedDrafts sends the draft and then runs the leave
        // callback; left turns true only if that callback ran.
        FlushFailedDrafts(vm) { left = true }.run()

        assertTrue(left)
        // After the flush no draft remains, neither in state nor in the stored canvas, and the 45
        // minutes is saved.
        assertNull(vm.draftState.value)
        val saved = openDetail(client, canvasId).currentCanvas()!!
        assertTrue(saved.drafts.isEmpty())
        assertEquals(45L, saved.days[day.index].items.first { it.routeItemId == item.routeItemId }.durationMinutes)
    }

    @Test
    fun anotherAccountsTripIsShownAsDenied() = runBlocking {
        val client = client()
        val canvasId = createTrip(client, "lin@example.com", "杭州 1天 西湖")
        // Signing in as another account on the same client puts the first account's trip out of
        // reach.
        client.authLoginEmail("zhao@example.com", "482913", null, null)

        val vm = openDetail(client, canvasId)

        // Loading ends DENIED, with no canvas and accessDenied set.
        assertEquals(LoadState.DENIED, vm.currentLoadState())
        assertNull(vm.currentCanvas())
        assertEquals(true, vm.accessDenied)
    }
}
