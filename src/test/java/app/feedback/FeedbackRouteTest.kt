/*
 * Checks the feedback route inside MainActivity. showFeedback() swaps the activity's content for a
 * NavHost that holds a plain "me" start page and the route's content from RouteContentLambda. It
 * then navigates to feedback, types a message and taps submit. What happens next depends on
 * whether the test signed in through standInClient first. The last test drives FeedbackModel
 * directly on its image-size limit.
 */
package app.feedback

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.startup.InitializationProvider
import app.account.FeedbackModel
import app.account.MeError
import app.account.R
import app.trip.ui2.PlanViewModel
import app.trip.ui2.RouteContentLambda
import app.trip.ui2.standInClient
import com.ixtanor.core.shared.FeedbackImage
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The "feedback" route as the trips shell registers it, in the app's activity, over the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class FeedbackRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Assigned during composition, so it can only be used after setContent has composed.
     */
    private lateinit var navController: NavHostController

    private fun showFeedback() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent {
            navController = rememberNavController()
            // The model comes from hiltViewModel within the activity's composition.
            val model = hiltViewModel<PlanViewModel>()
            val feedback = RouteContentLambda(model, navController, 0)
            NavHost(navController, "me") {
                composable("me") { Text("me") }
                composable("feedback") { feedback(this, it) }
            }
        }
        // runOnIdle waits for the first composition, which assigns navController, before
        // navigating.
        compose.runOnIdle { navController.navigate("feedback") }
        compose.onNodeWithTag("feedback.message").performTextInput("地图加载很慢")
        // The submit button may sit below the fold, so it is scrolled into view before the tap.
        compose.onNodeWithTag("feedback.submit").performScrollTo().performClick()
    }

    @Test
    fun aSignedInUsersFeedbackIsSubmittedAndBackLeaves() {
        // Signing in before the activity starts makes the submit go through as that account.
        runBlocking { standInClient(RuntimeEnvironment.getApplication()).authLoginEmail("ada@example.org", "pass123") }
        showFeedback()

        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("feedback.submitted")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("feedback.back").performClick()
        // Back pops the feedback route, leaving the me start page.
        compose.onNodeWithText("me").assertExists()
    }

    @Test
    fun aGuestsFeedbackFailsAndKeepsTheDraft() {
        showFeedback()

        // Waits until the failure text is shown and no submitted marker exists; the typed message
        // then still sits in the form and the route has not changed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("feedback.submitted")).fetchSemanticsNodes().isEmpty() && compose.onAllNodesWithText("提交失败", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("地图加载很慢").assertExists()
        assertEquals("feedback", navController.currentDestination?.route)
    }

    @Test
    fun anOversizedImageStaysReportedWhenALaterImageOfItsBatchIsAdded() {
        val model = FeedbackModel(standInClient(RuntimeEnvironment.getApplication()), false)
        runBlocking {
            // The first image is 5 × 1024 × 1024 + 1 = 5,242,881 bytes, one byte over 5 MiB; the
            // second is 10 bytes.
            model.loadImages { listOf(FeedbackImage(ByteArray(5 * 1024 * 1024 + 1), "image/jpeg", "big.jpg"), FeedbackImage(ByteArray(10), "image/jpeg", "small.jpg")) }
        }
        // Only the small image is kept, and the size error stays set even though a later image in
        // the same batch loaded.
        assertEquals(listOf("small.jpg"), model.images.map { it.filename })
        assertEquals(MeError(R.string.feedback_error_image_size, null), model.imageError)
    }
}
