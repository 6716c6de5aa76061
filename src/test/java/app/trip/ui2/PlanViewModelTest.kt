package app.trip.ui2

import android.app.Application
import android.content.Context
import android.os.Looper
import app.elnotra.CityImageSessionHolder
import com.ixtanor.core.shared.AndroidPlatformBridge
import com.ixtanor.core.shared.CoreAnalyticsMetadata
import com.ixtanor.core.shared.CoreConfig
import com.ixtanor.core.shared.CoreHandle
import com.ixtanor.core.shared.JniHttpReporter
import com.ixtanor.core.shared.JniSecureReporter
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.OkHttpTransport
import com.ixtanor.core.shared.SecureSessionStore
import dalvorix.AnalyticsQueue
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The trips shell's screen model against the native-core stand-in, built as the Hilt graph builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun client(): NativeCoreClient {
        val cacheRoot = File(context.filesDir, "xingpu").also { it.mkdirs() }
        val coreHandle = CoreHandle()
        val transport = OkHttpTransport(JniHttpReporter(coreHandle))
        val sessionStore = SecureSessionStore(context, JniSecureReporter(coreHandle), "xingpu_session")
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
            bridge = AndroidPlatformBridge(transport, sessionStore),
            networkMonitor = NetworkMonitor(context),
        ).also { coreHandle.ptr.set(it.core) }
    }

    @Test
    fun aGuestIsReadyOnTheRoadbooksTabAfterTheRestore() {
        val model = PlanViewModel(client(), CityImageSessionHolder(), AnalyticsQueue)
        // TripsScreen shows only a spinner until the restore has run.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(model.loading.value)
        assertFalse(model.isTrips())
        assertEquals("roadbooks", model.mode.value)
        assertEquals("guest", model.getUserName())
    }
}
