/*
 * Does nothing when invoked; usable wherever a no-argument callback is required.
 */
package app.zalvera

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
