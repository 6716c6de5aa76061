package app.ui

/** The name a ledger person goes by, from its id. */
typealias PersonNameLookup = (String?) -> String
