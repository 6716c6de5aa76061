/*
 * When the system splash exits, removes the splash view without animating it, then sets the
 * SplashState gate to true.
 */
package app.trip.ui2

import android.window.SplashScreen
import android.window.SplashScreenView
import text.paragraph.SplashState

/** 시스템 splash를 걷고 [SplashState]의 기동 게이트를 연다. */
class SplashExitListener(val state: SplashState) : SplashScreen.OnExitAnimationListener {

    override fun onSplashScreenExit(systemSplash: SplashScreenView) {
        systemSplash.remove()
        state.gate.value = true
    }
}
