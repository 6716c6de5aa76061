package app.update

/** A one-time event of the self-update: an install request or a manual check's feedback. */
interface UpdateEvent
