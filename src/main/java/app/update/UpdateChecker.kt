/*
 * Fetches and checks the latest app version description over HTTPS, and returns null on any
 * failure instead of throwing. fetchLatestVersion runs a loop that sends one GET per pass through
 * awaitResponse. Each pass then parses a 200 body with readVersion, follows a redirect by hand, or
 * sleeps and retries. All passes run within an overall time budget measured from the first
 * attempt, and each pass first checks for coroutine cancellation and the latest network snapshot.
 * The client built in init turns off OkHttp's own redirects and connection retries, so every hop
 * and retry passes through the loop's checks.
 */
package app.update

import android.os.SystemClock
import app.core.RequestInterceptor
import com.google.gson.stream.JsonReader as JsonStreamReader
import com.google.gson.stream.JsonToken
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.NetworkState
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call as NetCall
import okhttp3.Callback as NetCallback
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient as NetClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response as NetResponse
import java.io.IOException
import java.io.InterruptedIOException
import java.io.StringReader
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.random.Random

/**
 * networkSnapshots is read at the start of every pass, and sleep is the injected delay used
 * between retries.
 */
class UpdateChecker(
    baseClient: NetClient,
    val networkSnapshots: StateFlow<NetworkSnapshot>,
    private val sleep: suspend (Long) -> Unit,
) {
    private val client: NetClient

    /**
     * This is a monotonic clock counted from boot, so changes to the wall clock do not affect the
     * budget or the per-call timing.
     */
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() }

    init {
        val restrictedClient =
            baseClient.newBuilder().apply {
                protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
                // MODERN_TLS is a TLS-only spec, so the client refuses cleartext connections as
                // well as the isHttps checks rejecting them.
                connectionSpecs(listOf(ConnectionSpec.MODERN_TLS))
                // Connection retries and redirects are left to fetchLatestVersion, which counts
                // them and rejects hops that are not HTTPS or that carry credentials.
                retryOnConnectionFailure(false)
                followRedirects(false)
                followSslRedirects(false)
                addInterceptor(RequestInterceptor(2))
            }.build()
        client =
            restrictedClient.newBuilder().apply {
                hostnameVerifier(DelegatingHostnameVerifier(restrictedClient, 0))
            }.build()
    }

    suspend fun fetchLatestVersion(): WebsiteVersion? {
        val request = buildRequest(null, VERSION_URL) ?: return null
        // Only HTTPS URLs without userinfo are accepted, and every redirect target must pass the
        // same rule.
        if (!request.isHttps || request.username.isNotEmpty() || request.password.isNotEmpty()) {
            return null
        }

        val startedAt = elapsedRealtime()
        var redirects = 0
        var retries = 0
        var currentRequest = request

        while (true) {
            coroutineContext.ensureActive()
            // This check runs on every pass, including right after a retry sleep, so going offline
            // ends the loop without another call.
            if (networkSnapshots.value.state == NetworkState.UNAVAILABLE) {
                return null
            }

            // Each call gets at most 120 s, but never more than the budget left; for example, 300
            // s into the 390 s budget it gets 90 s.
            val timeoutMs = minOf(PER_CALL_TIMEOUT_MS, remainingBudget(startedAt))
            if (timeoutMs <= 0L) {
                return null
            }

            val callStartedAt = elapsedRealtime()
            var callResult = awaitResponse(currentRequest, timeoutMs)
            coroutineContext.ensureActive()
            // This stops even after a success if the budget ran out while the call was in flight.
            if (remainingBudget(startedAt) <= 0L) {
                return null
            }

            // A call that outlived its own timeout counts as timed out.
            if (elapsedRealtime() - callStartedAt >= timeoutMs) {
                callResult = UpdateOutcome(error = NetworkError.TIMEOUT)
            }

            when {
                callResult.error == null && callResult.statusCode == 200 -> {
                    // A 200 with no body yields null, and so does any body that parseVersion
                    // rejects.
                    return parseVersion(callResult.body ?: return null)
                }

                callResult.error == null && callResult.statusCode in REDIRECT_CODES -> {
                    if (redirects >= MAX_REDIRECTS) {
                        return null
                    }
                    val location = callResult.location ?: return null
                    // Location is resolved against the URL just requested, so a relative value
                    // such as /v2.json keeps the current host; with MAX_REDIRECTS at 3, a fourth
                    // redirect gives null.
                    val redirect = buildRequest(currentRequest, location)
                    if (
                        redirect == null || !redirect.isHttps || redirect.username.isNotEmpty() ||
                        redirect.password.isNotEmpty()
                    ) {
                        return null
                    }
                    currentRequest = redirect
                    redirects++
                }

                (callResult.error == NetworkError.OFFLINE || callResult.error == NetworkError.TIMEOUT ||
                    (
                        callResult.error == null &&
                            callResult.statusCode in RETRYABLE_HTTP_CODES
                        )
                    ) &&
                    retries < MAX_RETRIES -> {
                    // Offline errors, timeouts and 502/503/504 are retried at most twice in total,
                    // and redirects share that count; other errors, including TLS and
                    // cancellation, fall through to null.
                    retries++
                    val baseDelayMs = if (retries == 1) RETRY_DELAY_MS else RETRY_BACKOFF_BASE_MS
                    // Jitter scales the base delay by 0.8 to 1.2, so the first retry waits 800 to
                    // 1200 ms and the second 1600 to 2400 ms, shortened to whatever budget
                    // remains.
                    val jitterPermille = Random.nextInt(800, 1201)
                    sleep(minOf(baseDelayMs * jitterPermille / 1000, remainingBudget(startedAt)))
                    continue
                }

                else -> return null
            }
        }
    }

    private fun buildRequest(base: HttpUrl?, url: String): HttpUrl? {
        return try {
            // Relative references need a base, and a malformed URL gives null instead of throwing.
            base?.resolve(url) ?: url.toHttpUrl()
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    private suspend fun awaitResponse(url: HttpUrl, timeoutMs: Long): UpdateOutcome =
        suspendCancellableCoroutine { continuation ->
            val callClient =
                client.newBuilder().apply {
                    callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                }.build()
            val call = callClient.newCall(
                Request.Builder().apply {
                    url(url)
                    method("GET", null)
                }.build(),
            )
            // Cancelling the coroutine cancels the HTTP call.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(
                object : NetCallback {
                    override fun onFailure(call: NetCall, e: IOException) {
                        continuation.resume(UpdateOutcome(error = classifyFailure(call, e)))
                    }

                    override fun onResponse(call: NetCall, response: NetResponse) {
                        // The body is read inside use, so the response is always closed, and a
                        // read failure is classified the same way as a connection failure.
                        val result = try {
                            response.use {
                                UpdateOutcome(
                                    statusCode = it.code,
                                    location = it.header("Location"),
                                    body = it.body?.string(),
                                )
                            }
                        } catch (e: IOException) {
                            UpdateOutcome(error = classifyFailure(call, e))
                        }
                        continuation.resume(result)
                    }
                },
            )
        }

    private fun classifyFailure(call: NetCall, e: IOException): NetworkError {
        // OkHttp reports an expired callTimeout as an InterruptedIOException with the message
        // timeout; this check comes before isCanceled so such a failure counts as TIMEOUT.
        if (e is SocketTimeoutException || (e is InterruptedIOException && e.message == "timeout")) {
            return NetworkError.TIMEOUT
        }
        if (call.isCanceled()) {
            return NetworkError.CANCELLED
        }
        if (e is SSLException) {
            return NetworkError.TLS
        }
        // Host lookup, connect, route and socket errors count as OFFLINE and can be retried;
        // anything else is OTHER and ends the fetch.
        if (
            e !is UnknownHostException && e !is ConnectException &&
            e !is NoRouteToHostException && e !is SocketException
        ) {
            return NetworkError.OTHER
        }
        return NetworkError.OFFLINE
    }

    // Time left of the overall budget, never negative.
    private fun remainingBudget(startedAt: Long): Long {
        val elapsed = elapsedRealtime() - startedAt
        // For example, 400 000 ms elapsed gives -10 000, which is clamped to 0; a negative elapsed
        // value counts as nothing spent.
        return (OPERATION_BUDGET_MS - elapsed.coerceAtLeast(0L)).coerceAtLeast(0L)
    }

    private fun parseVersion(body: String): WebsiteVersion? {
        return try {
            // Strict-mode syntax errors surface as IOException and wrong token types as
            // IllegalStateException, and both yield null.
            JsonStreamReader(StringReader(body)).use { reader -> readVersion(reader) }
        } catch (_: IOException) {
            null
        } catch (_: IllegalStateException) {
            null
        }
    }

    private fun readVersion(reader: JsonStreamReader): WebsiteVersion? {
        reader.isLenient = false
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return null
        }
        var versionCode: Long? = null
        var versionName: String? = null
        var releaseNotes: String? = null
        var releaseNotesEn: String? = null
        // This tracks the four known keys so that a repeated one rejects the document, while
        // unknown keys are skipped and may repeat.
        val seen = mutableSetOf<String>()

        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            when (key) {
                "versionCode" -> {
                    if (!seen.add(key) || reader.peek() != JsonToken.NUMBER) {
                        return null
                    }
                    // nextString returns a number's literal text, so 12 passes while 012, 0, 1.0,
                    // 1e3 and negatives fail, and a value beyond the Long range fails
                    // toLongOrNull.
                    versionCode = reader.nextString().takeIf { it.matches(Regex("[1-9][0-9]*")) }
                        ?.toLongOrNull()
                        ?: return null
                }

                "versionName", "releaseNotes", "releaseNotesEn" -> {
                    if (!seen.add(key) || reader.peek() != JsonToken.STRING) {
                        return null
                    }
                    val value = reader.nextString()
                    when (key) {
                        "versionName" -> versionName = value
                        "releaseNotesEn" -> releaseNotesEn = value
                        else -> releaseNotes = value
                    }
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Anything after the closing brace rejects the document.
        if (reader.peek() != JsonToken.END_DOCUMENT) {
            return null
        }

        // versionName must be non-blank and versionCode and releaseNotes must be present, though
        // releaseNotes may be blank; a blank releaseNotesEn becomes null.
        if (versionName.isNullOrBlank()) {
            return null
        }
        return WebsiteVersion(
            versionCode = versionCode ?: return null,
            versionName = versionName,
            releaseNotes = releaseNotes ?: return null,
            releaseNotesEn = releaseNotesEn?.takeIf { it.isNotBlank() },
        )
    }

    private companion object {
        // The feed's address; -Dxingpu.update.versionUrl points it elsewhere (a server on this machine in runs and tests).
        val VERSION_URL: String get() = System.getProperty("xingpu.update.versionUrl") ?: "https://download.example/version.json"
        /**
         * With 120 s per call and a 390 s budget, at most three calls can run to their full
         * timeout before the budget ends the fetch.
         */
        const val PER_CALL_TIMEOUT_MS = 120_000L
        const val MAX_REDIRECTS = 3
        const val MAX_RETRIES = 2
        const val RETRY_DELAY_MS = 1_000L
        const val RETRY_BACKOFF_BASE_MS = 2_000L
        const val OPERATION_BUDGET_MS = 390_000L
        val REDIRECT_CODES = listOf(301, 302, 303, 307, 308)
        val RETRYABLE_HTTP_CODES = listOf(502, 503, 504)
    }
}
