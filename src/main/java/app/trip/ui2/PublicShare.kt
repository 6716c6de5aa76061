/*
 * Wraps a public-share token as one kind of ShareLink.
 */
package app.trip.ui2

data class PublicShare(val token: String) : ShareLink
