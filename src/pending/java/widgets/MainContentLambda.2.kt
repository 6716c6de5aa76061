package widgets

import androidx.compose.runtime.Composable
import app.trip.ui2.AppContentLambda
import app.trip.ui2.MainActivityAction
import app.trip.ui2.PlanViewModel
import app.trip.ui2.TripsScreen
import app.ui3.Switch
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.ui.MainActivity
import text.paragraph.SplashState

/**
 * Variant 4 puts the app's color scheme (dark or light) around the consent gate; variant 0 shows
 * the trips shell for a session, with the activity's pending link and the WeChat bridge.
 */
/** Variant 0 of MainContentLambda: the trips shell for a session. */
class MainContentLambda {
    @Composable
    fun Content() {
        when (variant) {
            else -> TripsScreen(
                activity.pendingLink,
                { MainActivityAction(activity, 2)() },
                session!!,
                activity.appSettings!!.get(),
                registrationContext,
                fullLayout,
                false,
            )
        }
    }
}
