/*
 * Holds a status code defaulting to 0, an optional location and body, and a NetworkError; toString
 * labels the body json.
 */
package app.update

data class UpdateOutcome(
    val statusCode: Int = 0,
    val location: String? = null,
    val body: String? = null,
    val error: NetworkError? = null,
) {
    override fun toString(): String =
        "Outcome(status=$statusCode, location=$location, json=$body, failure=$error)"
}
