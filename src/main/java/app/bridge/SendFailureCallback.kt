/*
 * Wraps a send function taking a string and a completion callback; the no-argument form reports
 * false at once without sending.
 */
package app.bridge

@JvmInline
value class SendFailureCallback(val value: (String, (Boolean) -> Unit) -> Unit) : (String, (Boolean) -> Unit) -> Unit by value {
    constructor() : this({ _, sent -> sent(false) })
}
