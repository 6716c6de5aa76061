package app.trip.ui2

import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The consent card's accept (kind 0) and retry (kind 1) buttons: both store the acceptance through
 * the core, in the composition's scope.
 */
class ConsentAction(
    val scope: CoroutineScope,
    val consent: PrivacyConsentManager,
    val activity: MainActivity,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch { consent.displayOnScreen(activity.client) }
    }
}
