/*
 * Maps whether a reservation is needed; unmatched codes fall back to UNKNOWN.
 */
package com.ixtanor.core.shared

enum class ReservationRequired(val code: Int) {
    NOT_REQUIRED(0), REQUIRED(1), RECOMMENDED(2), UNKNOWN(3);

    companion object { fun from(code: Int) = entries.firstOrNull { it.code == code } ?: UNKNOWN }
}
