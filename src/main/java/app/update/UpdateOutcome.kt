package app.update

/**
 * By default the status is 0, with no location, body or failure.
 */
data class UpdateOutcome(
    val status: Int = 0,
    val location: String? = null,
    val json: String? = null,
    val failure: NetworkError? = null,
) {
    override fun toString(): String =
        "Outcome(status=$status, location=$location, json=$json, failure=$failure)"
}
