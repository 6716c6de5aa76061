package com.ixtanor.core.shared

/** App version and locale handed to the core for analytics. */
data class CoreAnalyticsMetadata(val appVersion: String, val locale: String)
