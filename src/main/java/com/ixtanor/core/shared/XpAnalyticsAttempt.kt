package com.ixtanor.core.shared

/** Analytics attempt handle; a raw value of 0 means no attempt. */
class XpAnalyticsAttempt private constructor(
    internal val rawValue: Long,
) {
    companion object {
        /**
         * A raw value of 0 becomes null, so a handle always holds a non-zero value. Negative
         * values are accepted.
         */
        internal fun fromRaw(rawValue: Long): XpAnalyticsAttempt? =
            if (rawValue == 0L) null else XpAnalyticsAttempt(rawValue)
    }
}
