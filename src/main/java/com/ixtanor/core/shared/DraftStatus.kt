/*
 * Decodes integer draft-save codes into states; unrecognized codes map to NONE.
 */
package com.ixtanor.core.shared

/** 画布草稿保存状态。 */
enum class DraftStatus(val code: Int) {
    NONE(0),
    DIRTY(1),
    SAVING(2),
    CONFLICT(3),
    FAILED(4),
    BLOCKED(5);

    companion object {
        fun from(code: Int): DraftStatus = entries.firstOrNull { it.code == code } ?: NONE
    }
}
