/*
 * Composes CanvasScreen in a bare ComponentActivity over a trip made through the client from
 * client(). Ledger, collaboration and reminder view models are built on that same client. The
 * detail view model starts with an empty SavedStateHandle, so the canvasId passed to CanvasScreen
 * is what binds it. The test waits for READY and checks that binding and the transition's measured
 * flag. It then checks the title, the day labels and the items, and switches days by tapping.
 */
package app.jalvenor

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.reminder.ReminderViewModel
import app.zalvera.ArticleStatus
import app.zalvera.Card
import app.zalvera.JalvenorLogger
import app.zalvera.PreviewState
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
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The canvas screen over a trip made through the native-core stand-in (stubs/ShadowNativeCore). */
@RunWith(RobolectricTestRunner::class)
class CanvasScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun client(): NativeCoreClient {
        val coreHandle = CoreHandle()
        val transport = OkHttpTransport(JniHttpReporter(coreHandle))
        val sessionStore = SecureSessionStore(context, JniSecureReporter(coreHandle), "xingpu_session")
        // The CoreHandle is set to the client's core after construction, so both reporters reach
        // it.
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

    @Test
    fun aCreatedTripShowsItsTitleDaysAndThePickedDaysItems() {
        val client = client()
        val canvasId = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
            var creation = started
            // Polls by taskId until state reads 4; canvasId must then be non-null.
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        // The trips shell passes no view model; here it is made the way Hilt makes it, unbound.
        val viewModel = CanvasDetailViewModel(client, SavedStateHandle())
        // The trips list's intro transition for this trip, waiting for the day strip as its target.
        val transition = PreviewState(
            "a1", 0L, ArticleStatus.Continued, "a1", 1L,
            listOf(Card(emptyList(), "", true, null)), listOf(1), false, false, JalvenorLogger(),
        ).also { it.canvasId = canvasId }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            CanvasScreen(
                canvasId, {}, 1L, transition, viewModel, LedgerViewModel(client, SavedStateHandle()),
                CollabViewModel(client, SavedStateHandle()), ReminderViewModel(client, SavedStateHandle()), null, null, {}, {},
            )
        }
        // The load runs on its own; waitUntil polls up to 10,000 ms for READY.
        compose.waitUntil(10_000) { viewModel.currentLoadState() == LoadState.READY }
        assertEquals(canvasId, viewModel.canvasId())
        compose.waitForIdle()
        // After idle, the screen has laid out the transition's target and set measured.
        assertTrue(transition.measured)

        val canvas = viewModel.currentCanvas()!!
        compose.onNodeWithText(canvas.title).assertIsDisplayed()
        // The day strip and the day's header both name the picked day.
        compose.onAllNodesWithText("第 1 天").onFirst().assertIsDisplayed()
        // The first item of day index 0 is on screen while the first day is picked.
        compose.onNodeWithText(canvas.days[0].items[0].name).assertIsDisplayed()

        // Tapping the second day's label picks day index 1 and shows its first item.
        compose.onNodeWithText("第 2 天").performClick()
        compose.waitForIdle()
        compose.onNodeWithText(canvas.days[1].items[0].name).assertIsDisplayed()
    }
}
