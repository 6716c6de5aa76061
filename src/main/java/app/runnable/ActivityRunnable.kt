package app.runnable

import app.trip.ui2.MainActivityAction
import com.ixtanor.ui.MainActivity

/**
 * Work posted to MainActivity's UI thread. Kind 4 runs once privacy consent is given: it notes the
 * consent for the process and starts the components that wait for it (EmojiCompat, MainActivityAction kind 3).
 */
class ActivityRunnable(val kind: Int, val activity: MainActivity) : Runnable {
    override fun run() {
        if (kind == 4 && !activity.isFinishing) {
            activity.launchTracker.isFirstLaunch = true
            MainActivityAction(activity, 3).invoke()
        }
    }
}
