/*
 * Maps reservation channel codes; unmatched codes fall back to NONE.
 */
package com.ixtanor.core.shared

enum class ReservationChannel(val code: Int) {
    NONE(0), PHONE(1), H5(2), WECHAT(3), OTHER(4);

    companion object { fun from(code: Int) = entries.firstOrNull { it.code == code } ?: NONE }
}
