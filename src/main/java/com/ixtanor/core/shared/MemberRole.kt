/*
 * Decodes integer role codes into roles; unrecognized codes map to NONE.
 */
package com.ixtanor.core.shared

/** 成员角色。 */
enum class MemberRole(val code: Int) {
    NONE(0),
    OWNER(1),
    EDITOR(2),
    PARTICIPANT(3);

    companion object {
        fun from(code: Int): MemberRole = entries.firstOrNull { it.code == code } ?: NONE
    }
}
