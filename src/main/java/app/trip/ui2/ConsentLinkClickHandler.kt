/*
 * Handles taps on the consent notice's links: kind 0 opens the terms and any other kind the
 * privacy document, by setting shownDocument, but only while consent is needed and the state is
 * CONSENT; otherwise a tap does nothing.
 */
package app.trip.ui2

import app.account.LegalDocument
import androidx.compose.ui.text.LinkAnnotation

class ConsentLinkClickHandler(val consentNeeded: Boolean, val state: PrivacyConsentManager, val kind: Int) {
    fun onLinkClick(link: LinkAnnotation) {
        when (kind) {
            0 -> {
                if (consentNeeded && state.consentState == ConsentState.CONSENT) {
                    state.shownDocument.value = LegalDocument.TERMS
                }
            }
            else -> {
                if (consentNeeded && state.consentState == ConsentState.CONSENT) {
                    state.shownDocument.value = LegalDocument.PRIVACY
                }
            }
        }
    }
}
