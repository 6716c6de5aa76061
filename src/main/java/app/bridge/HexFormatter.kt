/*
 * Formats a number's low byte as two lowercase hex digits, so 255 gives ff.
 */
package app.bridge

object HexFormatter : Function1<Any, String> {
    override fun invoke(byte: Any): String =
        "%02x".format((byte as Number).toByte())
}
