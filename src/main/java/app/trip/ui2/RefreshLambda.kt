package app.trip.ui2

import text.paragraph.SplashState

class RefreshLambda(
    val controller: SplashState,
    val variant: Int,
) : () -> Unit {
    /**
     * Every call ends the splash, whatever variant holds.
     */
    override fun invoke() {
        controller.dismiss()
    }
}
