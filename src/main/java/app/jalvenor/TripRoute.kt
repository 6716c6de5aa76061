package app.jalvenor

import com.ixtanor.core.shared.NavPoint

/** The route the chosen map app is asked for: [mode] 1 drives, 4 walks; a null [from] starts where the phone is. */
data class TripRoute(val mode: Int, val from: NavPoint?, val to: NavPoint)
