package com.ixtanor.core.shared

/** Session lifecycle; unknown codes map to [SIGNED_OUT]. */
enum class SessionState(val code: Int) {
    SIGNED_OUT(0), SIGNED_IN(1), NEEDS_LOGIN(2);
    /**
     * Unknown codes fall back, e.g. from(7) returns SIGNED_OUT rather than throwing.
     */
    companion object { fun from(code: Int) = entries.firstOrNull { it.code == code } ?: SIGNED_OUT }
}
