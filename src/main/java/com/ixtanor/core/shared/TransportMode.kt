package com.ixtanor.core.shared

/** Transport mode; unknown codes map to [NONE]. */
enum class TransportMode(val code: Int) {
    NONE(0), WALK(1), TRANSIT(2), DRIVE(3), OTHER(4);
    /**
     * Unknown codes fall back, e.g. from(5) returns NONE rather than throwing.
     */
    companion object { fun from(code: Int) = entries.firstOrNull { it.code == code } ?: NONE }
}
