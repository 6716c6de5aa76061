package com.ixtanor.core.shared

/** Parking point with its sync state ([SYNCED], [PENDING] or [CONFLICT]). */
class XpParkingState {
    @JvmField var point: XpParkingPoint? = null
    /**
     * The default 0 matches none of SYNCED, PENDING or CONFLICT. version starts at -1.
     */
    @JvmField var syncState: Int = 0
    @JvmField var version: Long = -1L
    @JvmField var conflictIsClear: Boolean = false

    companion object {
        const val SYNCED = 1
        const val PENDING = 2
        const val CONFLICT = 3
    }
}
