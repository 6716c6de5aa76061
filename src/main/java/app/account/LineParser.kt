/*
 * Turns one line into null if it is blank, a heading with its '#' count if it starts with '#', a
 * two-part row on " | ", and otherwise a paragraph.
 */
package app.account

internal fun parseLine(line: String): Description? {
    val text = line.trim()
    if (text.isEmpty()) return null
    if (text.startsWith("#")) return Description.Heading(text.takeWhile { it == '#' }.length, text.dropWhile { it == '#' || it == ' ' })
    if (" | " in text) return text.split(" | ", limit = 2).let { Description.Row(it[0].trim(), it[1].trim()) }
    return Description.Paragraph(text)
}
