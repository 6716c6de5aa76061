package app.update

/** The update for [version] has been downloaded; [completionPromptPending] tells whether its prompt is still pending. */
data class Downloaded(
    val version: WebsiteVersion,
    val completionPromptPending: Boolean,
) : UpdateState
