/*
 * Decodes integer join-mode codes; any unrecognized code maps to UNKNOWN.
 */
package com.ixtanor.core.shared

/** 口令加入方式。 */
enum class JoinMode(val code: Int) {
    UNKNOWN(0),
    APPROVAL(1),
    OPEN(2);

    companion object {
        fun from(code: Int): JoinMode = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
