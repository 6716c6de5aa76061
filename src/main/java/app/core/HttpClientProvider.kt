/*
 * Builds a new OkHttpClient on every call. It allows only the modern TLS spec, turns off
 * connection-failure retries, sets 120-second connect, read, write and whole-call limits, and adds
 * a mode 0 interceptor that removes any Authorization header.
 */
package app.core

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClientProvider : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient.Builder().apply {
        connectionSpecs(listOf(okhttp3.ConnectionSpec.MODERN_TLS))
        retryOnConnectionFailure(false)
        connectTimeout(120, TimeUnit.SECONDS)
        readTimeout(120, TimeUnit.SECONDS)
        writeTimeout(120, TimeUnit.SECONDS)
        callTimeout(120, TimeUnit.SECONDS)
        addInterceptor(RequestInterceptor(0))
    }.build()
}
