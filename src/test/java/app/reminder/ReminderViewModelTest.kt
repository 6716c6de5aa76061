/*
 * Drives ReminderViewModel through a NativeCoreClient built on the test's application context.
 * Each test signs in, creates a trip by polling its creation task, and hands the resulting canvas
 * id to the view model under the "canvasId" key of a SavedStateHandle. One test loads the booking
 * targets and checks the single target's place, its load state and required code, and that loading
 * has ended. The other cancels a reminder id and checks the message the model then exposes.
 */
package app.reminder

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import com.ixtanor.core.shared.AndroidPlatformBridge
import com.ixtanor.core.shared.CoreAnalyticsMetadata
import com.ixtanor.core.shared.CoreConfig
import com.ixtanor.core.shared.CoreHandle
import com.ixtanor.core.shared.JniHttpReporter
import com.ixtanor.core.shared.JniSecureReporter
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.OkHttpTransport
import com.ixtanor.core.shared.ReservationRequired
import com.ixtanor.core.shared.SecureSessionStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The reminder view model against the native-core stand-in (stubs/ShadowNativeCore). */
@RunWith(RobolectricTestRunner::class)
class ReminderViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a fresh client on each call. One CoreHandle is shared by the HTTP and secure-storage
     * reporters, and its pointer is set from the client's core only after construction, so both
     * reporters reach that core once this returns.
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
     * Signs in, starts a trip from the request text, then polls with the first task's id until the
     * state equals 4. At that point canvasId is read with !!, so a missing id fails the test here.
     */
    private suspend fun tripViewModel(client: NativeCoreClient, request: String): ReminderViewModel {
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart(request, null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        return ReminderViewModel(client, SavedStateHandle(mapOf("canvasId" to creation.canvasId!!)))
    }

    @Test
    fun placesNeedingABookingAreLoadedWithTheirReservation() = runBlocking {
        val vm = tripViewModel(client(), "北京 2天 故宫 颐和园")

        vm.loadTargets()

        // single() fails unless exactly one target is loaded, although the request names two
        // places.
        val target = vm.getTargetItems().single()
        assertEquals("故宫", target.target.poiName)
        assertEquals(ReservationLoadState.DONE, target.status)
        assertEquals(ReservationRequired.REQUIRED.code, target.loadedItem!!.required)
        assertEquals(false, vm.isLoading.value)
    }

    @Test
    fun cancellingAnUnknownReminderAsksForARetry() = runBlocking {
        val vm = tripViewModel(client(), "杭州 1天 西湖")

        // This test creates no reminders, so id 404 matches none and the cancel goes down the
        // failure path that sets the message.
        vm.cancelReminder(404L)

        assertEquals("取消失败，请重试", vm.message.value)
    }
}
