package app.trip.ui2

/** A parsed shared link that the plan screens act on: [PublicShare], [Invitation] or [EmailBind]. */
interface ShareLink
