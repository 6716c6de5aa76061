/*
 * Wraps an invitation token as one kind of ShareLink.
 */
package app.trip.ui2

data class Invitation(val token: String) : ShareLink
