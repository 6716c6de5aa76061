/*
 * Each instance picks one of three behaviours by mode. Mode 0 strips the Authorization header and
 * proceeds. Mode 1 carries out the HTTP exchange itself on the chain's Exchange and never calls
 * proceed. Any other value proceeds and stamps Retry-After: 1 on 503 and 408 responses. The
 * suppression lets the file reach OkHttp's internal chain and exchange members, and every mode
 * casts the chain to RealInterceptorChain.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.internal.http2.ConnectionShutdownException
import okio.buffer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException

class RequestInterceptor(val mode: Int) : Interceptor {
    private fun addRetryAfter(chain: Interceptor.Chain): Response {
        val real = chain as RealInterceptorChain
        var response = real.proceed(real.request())
        val code = response.code
        // header() replaces any existing value, so a 503 that arrived with Retry-After: 30 leaves
        // with Retry-After: 1. Other codes pass through untouched.
        if (code == HttpURLConnection.HTTP_UNAVAILABLE || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            val newResponse = response
                .newBuilder()
                .header("Retry-After", "1")
                .build()
            response = newResponse
        }
        return response
    }

    private fun interceptExchange(chain: Interceptor.Chain): Response {
        val real = chain as RealInterceptorChain
        // The exchange exists only once a connection has been set up for the call, so mode 1 must
        // run at that point or this !! throws.
        val exchange = real.exchange!!
        val request = real.request()
        val requestBody = request.body
        // This time is taken before the headers are written and becomes the sent time of every
        // response built below.
        val now = System.currentTimeMillis()

        // This flag keeps responseHeadersStart to a single call, whichever read reaches the
        // headers first.
        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        var sendException: IOException? = null
        try {
            exchange.writeRequestHeaders(request)
            if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
                if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                    exchange.flushRequest()
                    // A null builder means the server answered 100 Continue, so the body is sent
                    // below. A non-null builder is already the final answer, so the body is
                    // skipped.
                    responseBuilder = exchange.readResponseHeaders(expectContinue = true)
                    exchange.responseHeadersStart()
                    invokeStartEvent = false
                }
                if (responseBuilder == null) {
                    if (requestBody.isDuplex()) {
                        exchange.flushRequest()
                        // The duplex sink is left open so the body can keep streaming while the
                        // response is read, which is also why finishRequest is skipped for duplex
                        // bodies.
                        requestBody.writeTo(exchange.createRequestBody(request, true).buffer())
                    } else {
                        val sink = exchange.createRequestBody(request, false).buffer()
                        requestBody.writeTo(sink)
                        sink.close()
                    }
                } else {
                    exchange.noRequestBody()
                    if (!exchange.connection.isMultiplexed) {
                        // The promised body was never written, so this connection is not offered
                        // to later requests unless it is multiplexed.
                        exchange.noNewExchangesOnConnection()
                    }
                }
            } else {
                exchange.noRequestBody()
            }
            if (requestBody == null || !requestBody.isDuplex()) {
                exchange.finishRequest()
            }
        } catch (e: IOException) {
            if (e is ConnectionShutdownException) {
                throw e
            }
            // Only a failure already recorded on the exchange is held back, so a response the
            // server sent before the upload broke can still be read.
            if (!exchange.hasFailure) {
                throw e
            }
            sendException = e
        }

        try {
            if (responseBuilder == null) {
                responseBuilder = exchange.readResponseHeaders(expectContinue = false)!!
                if (invokeStartEvent) {
                    exchange.responseHeadersStart()
                    invokeStartEvent = false
                }
            }
            var response = responseBuilder
                .request(request)
                .handshake(exchange.connection.handshake())
                .sentRequestAtMillis(now)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
            var code = response.code
            // An informational response is followed by the real one.
            if (code == 100 || code in 102 until 200) {
                // The code reads the headers once more, so a 103 followed by a 200 returns the
                // 200. Code 101 is outside the tested range and is returned as it is.
                val nextBuilder = exchange.readResponseHeaders(expectContinue = false)!!
                if (invokeStartEvent) {
                    exchange.responseHeadersStart()
                }
                response = nextBuilder
                    .request(request)
                    .handshake(exchange.connection.handshake())
                    .sentRequestAtMillis(now)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build()
                code = response.code
            }
            exchange.responseHeadersEnd(response)
            response = response.newBuilder()
                .body(exchange.openResponseBody(response))
                .build()
            if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
                "close".equals(response.header("Connection"), ignoreCase = true)
            ) {
                exchange.noNewExchangesOnConnection()
            }
            // A 204 or 205 must carry no body. A Content-Length of 5 throws, while 0 or an unknown
            // -1 passes.
            if (code == 204 || code == 205) {
                val body = response.body
                val contentLength = body?.contentLength() ?: -1L
                if (contentLength > 0) {
                    throw ProtocolException("HTTP $code had non-zero Content-Length: ${body?.contentLength()}")
                }
            }
            return response
        } catch (e: IOException) {
            // When sending had already failed, that first error is thrown with the read failure
            // attached as suppressed.
            if (sendException != null) {
                sendException.addSuppressed(e)
                throw sendException
            }
            throw e
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response = when (mode) {
        0 -> {
            val real = chain as RealInterceptorChain
            real.proceed(real.request().newBuilder().removeHeader("Authorization").build())
        }
        1 -> interceptExchange(chain)
        else -> addRetryAfter(chain)
    }
}
