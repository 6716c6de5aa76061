/*
 * Runs HTTPS requests asynchronously through OkHttp and reports each outcome to the reporter as a
 * status, a flat header array, a body and an error code. start checks the URL, builds a per-call
 * client with a clamped timeout, turns the flat header array into request headers and enqueues the
 * call, keeping it in inFlight so cancel can reach it by request id. The callback either delivers
 * the response or maps the IOException through mapFailure. For 408 and 503, the network
 * interceptor and onResponse share a per-call variable to swap Retry-After out and then back in.
 */
package com.ixtanor.core.shared

import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

/**
 * OkHttp-backed [HttpTransport]; every started request is reported exactly once through
 * [HttpReporter.complete].
 */
class OkHttpTransport(private val reporter: HttpReporter) : HttpTransport {

    // connectionSpecs(MODERN_TLS) drops cleartext. Redirects are not followed, so a redirect
    // becomes the Response the caller sees.
    private val base: OkHttpClient = OkHttpClient.Builder()
        .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS))
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .build()
        .let { client ->
            client.newBuilder()
                .hostnameVerifier { hostname, session ->
                    client.hostnameVerifier.verify(hostname, session)
                }
                .build()
        }

    /**
     * Calls still running, keyed by request id; an entry leaves when its call completes or is
     * cancelled.
     */
    private val inFlight = ConcurrentHashMap<Long, Call>()

    override fun start(
        requestId: Long, method: String, url: String,
        headers: Array<String>, body: ByteArray, timeoutMillis: Int,
    ) {
        // HTTPS only; anything else fails before a call is made.
        val parsed = url.toHttpUrlOrNull()
        // A malformed or non-HTTPS URL is reported with error 3, the code mapFailure gives TLS
        // failures, and nothing is enqueued.
        if (parsed == null || !parsed.isHttps) {
            reporter.complete(requestId, 0, null, null, 3)
            return
        }
        // Zero or negative means the 120 s cap; e.g. 5000 stays 5000 and 300000 becomes 120000.
        // One value bounds connect, read, write and the whole call.
        val effectiveTimeout = if (timeoutMillis > 0) timeoutMillis.coerceAtMost(120_000)
        else 120_000

        // Declared inside each start, so concurrent requests never see each other's captured
        // headers.
        var originalResponseHeaders: Headers? = null

        val timeoutClient = base.newBuilder()
            .connectTimeout(effectiveTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(effectiveTimeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(effectiveTimeout.toLong(), TimeUnit.MILLISECONDS)
            .callTimeout(effectiveTimeout.toLong(), TimeUnit.MILLISECONDS)
            // A Retry-After of 1 keeps OkHttp's follow-up logic from retrying 408/503 on its own;
            // the original Retry-After values are restored in onResponse.
            .addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                if (response.code != 408 && response.code != 503) {
                    response
                } else {
                    originalResponseHeaders = response.headers
                    response.newBuilder()
                        .header("Retry-After", "1")
                        .build()
                }
            }
            .build()

        val request = Request.Builder().url(url).apply {
            var i = 0
            // Headers arrive as name, value pairs; an odd trailing name is ignored, and repeated
            // names are all sent.
            while (i + 1 < headers.size) {
                addHeader(headers[i], headers[i + 1]); i += 2
            }
        }

        // The media type comes from the first Content-Type pair and is null when that pair is
        // absent or unparseable.
        val payload = body.toRequestBody(contentTypeOf(headers)?.toMediaTypeOrNull())
        // One-shot so the body is never replayed.
        val requestBody = object : RequestBody() {
            override fun contentLength(): Long = payload.contentLength()

            override fun contentType(): MediaType? = payload.contentType()

            override fun isOneShot(): Boolean = true

            override fun writeTo(sink: BufferedSink) {
                payload.writeTo(sink)
            }
        }

        // OkHttp rejects a body on GET and HEAD and requires one for methods such as POST and PUT,
        // so every other method gets the body, even an empty one.
        request.method(
            method.uppercase(),
            if (!methodAllowsNoBody(method)) requestBody else null,
        )

        val call = timeoutClient.newCall(request.build())
        // Registered before enqueue, so cancel can find the call and the callback's removal cannot
        // run before this put.
        inFlight[requestId] = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The two-argument remove drops the entry only while it still maps to this call,
                // so a newer call under the same id stays.
                inFlight.remove(requestId, call)
                reporter.complete(requestId, 0, null, null, mapFailure(call, e))
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val retryHeaders = originalResponseHeaders
                    var newResponse = response
                    // Example: a 503 sent with Retry-After: 120 arrives here carrying 1; this
                    // swaps the 1 back for 120, and if the server sent no Retry-After the header
                    // ends up absent.
                    if (retryHeaders != null) {
                        val nb = newResponse.newBuilder()
                        nb.removeHeader("Retry-After")
                        for (value in retryHeaders.values("Retry-After")) {
                            nb.addHeader("Retry-After", value)
                        }
                        newResponse = nb.build()
                    }

                    newResponse.use { resp ->
                        val outHeaders = ArrayList<String>()
                        // One entry per header name, sorted case-insensitively, with its last value.
                        val names = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                        // The TreeSet keeps the first spelling of each name; e.g. set-cookie: a
                        // then Set-Cookie: b yields one pair, set-cookie and b.
                        for (i in 0 until resp.headers.size) names.add(resp.headers.name(i))
                        for (name in names) {
                            outHeaders.add(name)
                            outHeaders.add(resp.header(name).orEmpty())
                        }
                        // The body bytes are read before complete runs, so a failure while reading
                        // reaches the catch below before anything is reported.
                        reporter.complete(
                            requestId,
                            resp.code,
                            outHeaders.toTypedArray(),
                            resp.body?.bytes(),
                            0,
                        )
                    }
                } catch (e: IOException) {
                    reporter.complete(requestId, 0, null, null, mapFailure(call, e))
                } finally {
                    inFlight.remove(requestId, call)
                }
            }
        })
    }

    override fun cancel(requestId: Long) {
        // Cancelling a running call makes its callback fail with isCanceled true, which mapFailure
        // reports as 4; an unknown id does nothing.
        inFlight.remove(requestId)?.cancel()
    }

    /** Value of the first Content-Type entry in the flat name/value array. */
    private fun contentTypeOf(headers: Array<String>): String? {
        var i = 0
        while (i + 1 < headers.size) {
            if (headers[i].equals("Content-Type", ignoreCase = true)) {
                return headers[i + 1]
            }
            i += 2
        }
        return null
    }

    private fun methodAllowsNoBody(method: String): Boolean =
        method.equals("GET", ignoreCase = true) || method.equals("HEAD", ignoreCase = true)

    /**
     * Maps a failed call to the reporter's error code:
     * 1 unreachable, 2 timeout, 3 TLS, 4 canceled, 5 anything else.
     */
    private fun mapFailure(call: Call, e: IOException): Int = when {
        // Timeouts are tested first; OkHttp's call timeout surfaces as an InterruptedIOException
        // with message timeout rather than a SocketTimeoutException.
        e is SocketTimeoutException -> 2
        e is InterruptedIOException && e.message == "timeout" -> 2
        // Cancellation is checked before the socket types because a cancelled call can fail with a
        // SocketException, which would otherwise map to 1.
        call.isCanceled() -> 4
        e is SSLException -> 3
        e is UnknownHostException || e is ConnectException ||
            e is NoRouteToHostException || e is SocketException -> 1
        else -> 5
    }

    companion object {
        /** The hostname check of the transport's client: [base]'s own verifier. */
        fun verifyHostname(base: OkHttpClient, hostname: String, session: SSLSession): Boolean =
            base.hostnameVerifier.verify(hostname, session)
    }
}
