/*
 * Adapts a two-argument callback to one argument: kind 0 passes (input, value), any other kind
 * passes (value, input).
 */
package app.jalvenor

internal class IntPairCallback(private val kind: Int, private val callback: (Int, Int) -> Unit, private val value: Int) : (Int) -> Unit {
    override fun invoke(input: Int) {
        when (kind) {
            0 -> callback(input, value)
            else -> callback(value, input)
        }
    }
}
