package app.trip.ui2

/**
 * Both kinds clear the shown document, which closes any legal document being displayed.
 */
class ResetValueAction(val state: ConsentState, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> state.shownDocument.value = null
            else -> state.shownDocument.value = null
        }
    }
}
