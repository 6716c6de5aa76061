package app.core

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide launch state: [firstLaunch] is taken by the first MainActivity created in the
 * process (the cold start); [isFirstLaunch] is set once privacy consent has been given in this
 * process, so a recreated activity opens past the consent check.
 */
class LaunchTracker {
    val firstLaunch = AtomicBoolean(false)

    @Volatile
    var isFirstLaunch = false
}
