/*
 * Emits at most 64 debug lines per instance, each tagged with a process-wide attempt number and
 * the milliseconds since construction. logTransitionOnce deduplicates by stage and reason, then
 * hands off to logTransition, which filters and formats; both swallow any exception.
 */
package app.zalvera

import android.util.Log
import java.util.concurrent.atomic.AtomicLong

/** Debug logger for article open transitions; only pattern-checked names and boolean or integer scalars are logged. */
class JalvenorLogger {
    val attemptId = ID_COUNTER.incrementAndGet()
    val startNanos = System.nanoTime()
    /**
     * Checked only once; if the check throws, logging stays off for this instance.
     */
    val loggable = runCatching { Log.isLoggable(LOG_TAG, Log.DEBUG) }.getOrDefault(false)
    var transitionCount = 0
    val seenKeys = LinkedHashSet<String>()

    fun logTransition(stage: String, reason: String, vararg scalars: Pair<String, Any?>) {
        runCatching {
            if (!loggable || transitionCount >= MAX_TRANSITIONS) return
            if (!TAG_PATTERN.matches(stage) || !TAG_PATTERN.matches(reason)) return
            val fields =
                scalars.mapNotNull { scalar ->
                    val key = scalar.first
                    val value = scalar.second
                    // A bad scalar is skipped rather than the whole line: a key failing the
                    // pattern, or a value that isn't Boolean, Int or Long, drops that pair, so
                    // ("n" to 2.5) vanishes.
                    if (!TAG_PATTERN.matches(key) || value !is Boolean && value !is Int && value !is Long) return@mapNotNull null
                    "$key=$value"
                }.joinToString(" ")
            transitionCount += 1
            Log.d(
                LOG_TAG,
                "article_transition attempt=$attemptId stage=$stage reason=$reason " +
                    "elapsed_ms=${(System.nanoTime() - startNanos) / 1_000_000} $fields",
            )
        }
    }

    fun logTransitionOnce(stage: String, reason: String, vararg scalars: Pair<String, Any?>) {
        runCatching {
            // The key is recorded even when the inner call then drops the line for the cap or a
            // pattern mismatch.
            if (loggable && seenKeys.add("$stage:$reason")) {
                logTransition(stage, reason, *scalars)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "xingpu_core"
        private const val MAX_TRANSITIONS = 64

        @JvmField
        val TAG_PATTERN = Regex("[a-z][a-z0-9_]{0,47}")

        @JvmField
        val ID_COUNTER = AtomicLong(0)
    }
}
