package app.trip.ui2

import text.paragraph.SplashState

class RefreshLambda(
    val controller: SplashState,
    val variant: Int,
) : () -> Unit {
    /**
     * Every call forwards to onRefresh, whatever variant holds.
     */
    override fun invoke() {
        controller.onRefresh()
    }
}
