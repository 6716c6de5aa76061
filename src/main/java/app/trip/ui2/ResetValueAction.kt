/*
 * Closes the shown legal document by clearing shownDocument; both kinds do the same, whether from
 * the document's back button or system back.
 */
package app.trip.ui2

class ResetValueAction(val state: PrivacyConsentManager, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> state.shownDocument.value = null
            else -> state.shownDocument.value = null
        }
    }
}
