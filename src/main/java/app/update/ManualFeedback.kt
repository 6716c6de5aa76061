package app.update

/** Feedback carrying the [result] of a manual check. */
data class ManualFeedback(val result: CheckResult) : UpdateEvent
