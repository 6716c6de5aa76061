/*
 * Bundles a mode code with an optional start and a required destination point.
 */
package app.jalvenor

import com.ixtanor.core.shared.NavPoint

internal data class NavigationLaunchSelection(val mode: Int, val from: NavPoint?, val to: NavPoint)
