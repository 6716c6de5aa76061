package com.ixtanor.core.shared

/** Split mode; unknown codes map to [UNKNOWN]. */
enum class SplitMode(val code: Int) {
    UNKNOWN(0), EQUAL(1), CUSTOM(2);
    /**
     * Unknown codes fall back, e.g. from(9) returns UNKNOWN rather than throwing.
     */
    companion object { fun from(code: Int) = entries.firstOrNull { it.code == code } ?: UNKNOWN }
}
