/*
 * Builds byte-array request bodies after a bounds check, and turns strings into bytes using the
 * charset named in the media type's parameters. createFromString encodes the text first, then
 * hands the full byte range to create.
 */
package app.net

import app.net.RequestBody
import app.mediatype.MediaTypeParser
import java.nio.charset.Charset

internal object RequestBodyFactory {
    fun create(
        contentType: MediaType? = null,
        content: ByteArray,
        offset: Int = 0,
        byteCount: Int = content.size,
    ): RequestBody {
        val arraySize = content.size.toLong()
        val start = offset.toLong()
        val count = byteCount.toLong()
        // A single OR catches a negative offset or count. Long arithmetic keeps the subtraction
        // from overflowing. Example: size 10, offset 4, count 7 gives 10-4=6, which is less than
        // 7, so it throws.
        if ((start or count) < 0L || start > arraySize || arraySize - start < count) {
            throw ArrayIndexOutOfBoundsException()
        }
        // RequestBodyBytes takes byteCount before offset.
        return RequestBodyBytes(contentType, content, byteCount, offset)
    }

    fun createFromString(
        content: String,
        contentType: MediaType? = null,
    ): RequestBody {
        var charset = Charsets.UTF_8
        var resolvedContentType = contentType
        if (contentType != null) {
            // Look up the "charset" parameter among the name/value pairs
            var charsetName: String? = null
            val namesAndValues = contentType.parameterNamesAndValues
            // Names sit at even indices and their values at the following odd index. The first
            // charset match wins.
            for (i in namesAndValues.indices step 2) {
                if (namesAndValues[i].equals("charset", ignoreCase = true)) {
                    charsetName = namesAndValues[i + 1]
                    break
                }
            }
            val parsedCharset = if (charsetName != null) {
                try {
                    // Unknown or malformed names throw subclasses of IllegalArgumentException,
                    // which are caught and treated as absent.
                    Charset.forName(charsetName)
                } catch (e: IllegalArgumentException) {
                    null
                }
            } else {
                null
            }
            // With no usable charset, the text is encoded as UTF-8 and the type is re-parsed with
            // "; charset=utf-8" appended. If that parse fails, the body has no media type.
            if (parsedCharset === null) {
                resolvedContentType = try {
                    MediaTypeParser.parse("$contentType; charset=utf-8")
                } catch (e: IllegalArgumentException) {
                    null
                }
            } else {
                charset = parsedCharset
            }
        }
        val bytes = content.toByteArray(charset)
        return create(resolvedContentType, bytes, 0, bytes.size)
    }
}
