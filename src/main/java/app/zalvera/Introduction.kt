/*
 * A Target that points at the introduction of one day, found by dayID.
 */
package app.zalvera

data class Introduction(
    val dayID: String,
) : Target
