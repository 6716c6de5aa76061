package app.jalvenor

/** 月份标题 */
data class MonthHeader(val title: String) : CellsState
