package app.map

/** Navigation could not be handed to a map app; the message is for logs, not for the user. */
class NavigationException(message: String) : Exception(message)
