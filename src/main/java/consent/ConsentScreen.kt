package consent

import androidx.compose.runtime.Composable
import app.trip.ui2.ConsentContent
import app.trip.ui2.PrivacyConsentManager

/** The privacy-consent gate: the consent card centred on the screen. */
object ConsentScreen {
    @Composable
    fun show(
        consent: PrivacyConsentManager,
        consentRequired: Boolean,
        acceptAction: () -> Unit,
        retryAction: () -> Unit,
        declineAction: () -> Unit,
    ) {
        ConsentContent(consent, consentRequired, acceptAction, retryAction, declineAction, 0, 2)()
    }
}
