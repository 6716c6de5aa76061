/*
 * Selects either every day (code 1, no day id) or one day by its id.
 */
package com.ixtanor.core.shared

sealed class JalvenorOverviewScope(val code: Int, val dayId: String?) {
    object All : JalvenorOverviewScope(1, null)
    data class Day(val id: String) : JalvenorOverviewScope(2, id)
}
