/*
 * Decodes integer join-result codes; an unrecognized code yields UNKNOWN rather than failing.
 */
package com.ixtanor.core.shared

/** 口令加入结果。 */
enum class JoinStatus(val code: Int) {
    UNKNOWN(0),
    JOINED(1),
    PENDING(2);

    companion object {
        fun from(code: Int): JoinStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
