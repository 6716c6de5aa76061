package app.canvas

/**
 * current is a mutable ArrayList. Changing it after the object is hashed changes its hashCode and
 * equality.
 */
data class ReplaceStarState(
    val newId: String,
    val current: ArrayList<String>,
) : TripsEvent {

    override fun toString(): String {
        return "ReplaceStar(newId=" + newId + ", current=" + current + ")"
    }
}
