/*
 * Wraps one plain string as a TextContent value, and equality compares the text.
 */
package app.account

data class Paragraph(val text: String) : TextContent {
}
