/*
 * Decodes integer error-scope codes into enum values; any unrecognized code maps to NONE.
 */
package com.ixtanor.core.shared

/** 错误作用域。 */
enum class CoreErrorScope(val code: Int) {
    NONE(0),
    CANVAS(1),
    LEDGER(2),
    /** 账号级动作。 */
    ACCOUNT(3);

    companion object {
        fun from(code: Int): CoreErrorScope = entries.firstOrNull { it.code == code } ?: NONE
    }
}
