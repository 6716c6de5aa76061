package app.canvas

class FailedResult(
    val message: String,
) : TripsEvent {

    /**
     * Two instances are equal exactly when their messages are equal, which matches hashCode below,
     * so duplicates collapse in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FailedResult) {
            return false
        }
        return message == other.message
    }

    override fun hashCode(): Int {
        return message.hashCode()
    }

    override fun toString(): String {
        return "Failed(message=" + message + ")"
    }
}
