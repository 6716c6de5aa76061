package app.account

/** One line of a legal document as parseLine reads it. */
sealed class Description {
    data class Heading(val level: Int, val text: String) : Description()

    data class Row(val label: String, val value: String) : Description()

    data class Paragraph(val text: String) : Description()
}
