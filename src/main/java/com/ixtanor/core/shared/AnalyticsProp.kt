package com.ixtanor.core.shared

/**
 * Typed analytics property. Constructed only via [string]/[int]/[bool];
 * [kind] is 1 for string, 2 for int and 3 for bool values.
 */
class AnalyticsProp private constructor(
    val key: String,
    val kind: Int,
    val strValue: String?,
    val intValue: Long,
    val boolValue: Boolean
) {
    companion object {
        /**
         * Unused slots get fixed defaults (null, 0, false), so readers must branch on kind rather
         * than on those values.
         */
        fun string(key: String, value: String): AnalyticsProp = AnalyticsProp(key, 1, value, 0L, false)

        fun int(key: String, value: Long): AnalyticsProp = AnalyticsProp(key, 2, null, value, false)

        fun bool(key: String, value: Boolean): AnalyticsProp = AnalyticsProp(key, 3, null, 0L, value)
    }
}
