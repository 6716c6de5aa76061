package app.update

/** Installation of [version] was requested. */
data class InstallRequested(val version: WebsiteVersion) : UpdateEvent
