package app.jalvenor

/** Saves a memo's text and tells how the save went. */
typealias MemoSaveHandler = suspend (String) -> SaveResult
