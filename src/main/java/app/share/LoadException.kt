package app.share

/** An image that could not be made to fit WeChat's upload limits. */
class LoadException : Exception()
