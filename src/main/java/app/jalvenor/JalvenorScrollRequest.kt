package app.jalvenor

/** A queued scroll target: the segment of a day to bring into view, tagged with the load generation. */
data class JalvenorScrollRequest(val id: Long, val dayId: String, val segmentKey: String)
