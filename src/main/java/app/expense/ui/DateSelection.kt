package app.expense.ui

/** Where a picked expense date goes, as yyyy-MM-dd: the date row's onDate (CallbackDispatcher kind 1). */
typealias DateSelection = (Any?) -> Unit
