package app.trip.ui2

import android.content.res.Resources

/**
 * The dark-mode test of a system bar style (kind 0 status bar, 1 navigation bar): it answers the
 * resolved theme's dark flag rather than the resources' night mode.
 */
class FlagLambda(val dark: Boolean, val kind: Int) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean = dark
}
