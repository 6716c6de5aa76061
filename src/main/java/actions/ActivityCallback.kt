package actions

import app.trip.ui2.ConsentState
import app.trip.ui2.MainActivityAction
import app.trip.ui2.PrivacyConsentManager
import com.ixtanor.ui.MainActivity

/**
 * Kind 14, the consent card's decline: consent is refused for this launch and the app closes, so
 * the next launch asks again.
 */
class ActivityCallback(val kind: Int, val consent: PrivacyConsentManager, val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        consent.consentState = ConsentState.DECLINED
        MainActivityAction(activity, 1).invoke()
    }
}
