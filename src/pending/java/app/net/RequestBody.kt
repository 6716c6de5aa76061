/*
 * Defines the abstract HTTP request body: subclasses report a media type and length, write their
 * bytes to an okio sink, and may override isDuplex and isOneShot, which default to false. The
 * companion's create overloads are static for Java callers. String and byte-array content goes
 * through RequestBodyFactory, which checks ranges and resolves the charset. ByteString and File
 * content goes straight to ContentRequestBody, with 1 for ByteString and 0 for File. Each
 * deprecated overload takes the media type first and delegates to the same target as its
 * content-first twin.
 */
package app.net

import java.io.File
import okio.BufferedSink
import okio.ByteString

abstract class RequestBody {
    /**
     * A null result means the body carries no media type.
     */
    abstract fun contentType(): MediaType?

    abstract fun contentLength(): Long

    abstract fun writeTo(sink: BufferedSink)

    open fun isDuplex(): Boolean = false

    open fun isOneShot(): Boolean = false

    companion object Companion {
        @Deprecated("Use the overload that takes the content first.")
        @JvmStatic
        fun create(
            contentType: MediaType?,
            content: String,
        ): RequestBody = RequestBodyFactory.createFromString(content, contentType)

        @Deprecated("Use the overload that takes the content first.")
        @JvmStatic
        fun create(
            contentType: MediaType?,
            content: ByteArray,
        ): RequestBody = RequestBodyFactory.create(contentType, content)

        @Deprecated("Use the overload that takes the content first.")
        @JvmStatic
        fun create(
            contentType: MediaType?,
            content: ByteArray,
            offset: Int,
        ): RequestBody = RequestBodyFactory.create(contentType, content, offset)

        @Deprecated("Use the overload that takes the content first.")
        @JvmStatic
        fun create(
            contentType: MediaType?,
            content: ByteArray,
            offset: Int,
            byteCount: Int,
        ): RequestBody = RequestBodyFactory.create(contentType, content, offset, byteCount)

        /**
         * The text is encoded with the charset named in contentType. A missing or unknown charset
         * falls back to UTF-8, and the factory then rewrites the media type to name utf-8.
         */
        @JvmStatic
        fun create(
            content: String,
            contentType: MediaType? = null,
        ): RequestBody = RequestBodyFactory.createFromString(content, contentType)

        @JvmStatic
        fun create(content: ByteArray): RequestBody = RequestBodyFactory.create(null, content)

        @JvmStatic
        fun create(
            content: ByteArray,
            contentType: MediaType? = null,
        ): RequestBody = RequestBodyFactory.create(contentType, content)

        @JvmStatic
        fun create(
            content: ByteArray,
            contentType: MediaType? = null,
            offset: Int = 0,
        ): RequestBody = RequestBodyFactory.create(contentType, content, offset)

        /**
         * byteCount defaults to the whole array. If offset or byteCount falls outside the array,
         * the factory throws ArrayIndexOutOfBoundsException before any body is built.
         */
        @JvmStatic
        fun create(
            content: ByteArray,
            contentType: MediaType? = null,
            offset: Int = 0,
            byteCount: Int = content.size,
        ): RequestBody = RequestBodyFactory.create(contentType, content, offset, byteCount)

        @Deprecated("Use the overload that takes the content first.")
        @JvmStatic
        fun create(
            contentType: MediaType?,
            content: ByteString,
        ): RequestBody = ContentRequestBody(contentType, content, 1)

        @JvmStatic
        fun create(
            content: ByteString,
            contentType: MediaType? = null,
        ): RequestBody = ContentRequestBody(contentType, content, 1)

        /**
         * Unlike ByteString content, a File is passed on with 0 rather than 1.
         */
        @JvmStatic
        fun create(
            file: File,
            contentType: MediaType? = null,
        ): RequestBody = ContentRequestBody(contentType, file, 0)

        @Deprecated("Use the overload that takes the content first.")
        @JvmStatic
        fun create(
            contentType: MediaType?,
            file: File,
        ): RequestBody = ContentRequestBody(contentType, file, 0)
    }
}
