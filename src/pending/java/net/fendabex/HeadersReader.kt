package net.fendabex

import e4.A_2
import q.Y_2

/**
 * Reads header lines, each made of a field name, a colon and a field value.
 */
internal class HeadersReader {
    val source: Any

    /**
     * Remaining budget for header lines; each line read lowers it by that line's length.
     */
    var headerLimit: Long

    constructor(source: A_2) : super() {
        this.source = source
        // At most 256 KiB of header lines are read.
        this.headerLimit = 262144L
    }

    constructor(source: Y_2) : super() {
        this.source = source
        this.headerLimit = 0L
    }

    /**
     * Reads lines until an empty one and collects each as a name and a value.
     */
    fun readHeaders(): R3.o_2 {
        val result = H1.c_2(4)
        while (true) {
            val line: String = (this.source as A_2).q(headerLimit)
            // After a 100-character line the budget drops from 262144 to 262044, and the next read
            // gets the lower figure.
            headerLimit -= line.length.toLong()
            // An empty line ends the headers, so the line[0] check below never sees an empty
            // string.
            if (line.length == 0) {
                break
            }
            // A colon at the start is not taken as the separator; such a line has an empty name.
            val index: Int = line.indexOf(
                ':',
                startIndex = 1,
            )
            if (index != -1) {
                // "Host: x" gives name "Host" and value " x"; whatever follows the colon, spaces
                // included, is kept.
                result.b(
                    line.substring(startIndex = 0, endIndex = index),
                    line.substring(
                        startIndex = index + 1,
                    ),
                )
            } else {
                // Reached only when no colon follows index 0; a leading colon is dropped and the
                // rest becomes the value under an empty name.
                if (line[0] == ':') {
                    result.b(
                        "",
                        line.substring(startIndex = 1),
                    )
                } else {
                    result.b(
                        "",
                        line,
                    )
                }
            }
        }
        return result.d()
    }
}
