package app.update

/** What the self-update has reached: a version available, downloading, downloaded, or failed. */
interface UpdateState
