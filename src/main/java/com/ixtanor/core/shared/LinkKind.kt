/*
 * Decodes integer link-type codes; an unrecognized code becomes UNKNOWN instead of throwing.
 */
package com.ixtanor.core.shared

/** 访问链接的类型。 */
enum class LinkKind(val code: Int) {
    UNKNOWN(0),
    PUBLIC_SHARE(1),
    INVITATION(2),
    /** 邮箱绑定确认链接。 */
    EMAIL_BIND(3);

    companion object {
        fun from(code: Int): LinkKind = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
