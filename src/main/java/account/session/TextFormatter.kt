/*
 * Formats a byte as two-digit lowercase hex (-1 gives "ff") and prefixes text with its length
 * ("abc" gives "3:abc").
 */
package account.session

object TextFormatter {

    val HEX: (Byte) -> String = { byte ->
        (byte.toInt() and 0xff).toString(16).padStart(2, '0')
    }

    val LENGTH_PREFIXED: (String) -> String = { raw ->
        "${raw.length}:$raw"
    }

}
