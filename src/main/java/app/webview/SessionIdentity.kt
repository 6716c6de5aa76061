/*
 * Account scope and generation; equality compares both fields.
 */
package app.webview

data class SessionIdentity(val accountScope: String, val generation: Long)
