/*
 * A (String) -> Unit that ignores its argument.
 */
package app.webview

object NoOpStringFunction : (String) -> Unit {
    override fun invoke(url: String) = Unit
}
