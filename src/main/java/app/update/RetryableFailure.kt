package app.update

/** A failure for [version] that can be retried. */
data class RetryableFailure(val version: WebsiteVersion) : UpdateState
