/*
 * Holds what one of two composable contents needs and draws it in Content, choosing by variant.
 * The first constructor takes its variant from the caller along with the splash state and dark
 * flag. The second always sets variant 0 and supplies the session for the trips screen.
 */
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
class MainContentLambda {
    val variant: Int
    val activity: MainActivity
    val registrationContext: XpNativeRegistrationContext
    val dark: Boolean
    val controller: SplashState?
    val session: PlanViewModel?
    val fullLayout: Boolean

    constructor(dark: Boolean, controller: SplashState, activity: MainActivity, registrationContext: XpNativeRegistrationContext, variant: Int) {
        this.variant = variant
        this.dark = dark
        this.controller = controller
        this.activity = activity
        this.registrationContext = registrationContext
        this.session = null
        this.fullLayout = false
    }

    /**
     * Leaves controller null, so an instance built here must not reach the variant 4 branch, which
     * dereferences controller with !!.
     */
    constructor(activity: MainActivity, session: PlanViewModel, registrationContext: XpNativeRegistrationContext, fullLayout: Boolean) {
        this.variant = 0
        this.dark = false
        this.controller = null
        this.activity = activity
        this.session = session
        this.registrationContext = registrationContext
        this.fullLayout = fullLayout
    }

    @Composable
    fun Content() {
        // Any variant other than 4 takes the trips branch, which needs session and
        // activity.appSettings to be non-null. An instance from the first constructor has no
        // session.
        when (variant) {
            4 -> Switch(dark) {
                AppContentLambda(controller!!, activity, registrationContext)()
            }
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
