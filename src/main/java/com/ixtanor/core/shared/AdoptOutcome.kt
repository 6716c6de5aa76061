/*
 * Maps integer codes to outcomes: from(3) gives APPEND, while an unlisted code like 7 gives
 * UNKNOWN.
 */
package com.ixtanor.core.shared

enum class AdoptOutcome(val code: Int) {
    UNKNOWN(0),
    NO_OP(1),
    MOVE(2),
    APPEND(3);

    companion object {
        /** Unknown codes map to [UNKNOWN]. */
        fun from(code: Int): AdoptOutcome = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
