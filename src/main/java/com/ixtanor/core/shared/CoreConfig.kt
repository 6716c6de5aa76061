/*
 * Holds the environment id, server origins, local data directory and insecure-HTTP switch;
 * shareOrigin, accountWebOrigin and analyticsMetadata may be null.
 */
package com.ixtanor.core.shared

class CoreConfig(
  val environmentId: String,
  val apiOrigin: String,
  val shareOrigin: String?,
  val accountWebOrigin: String?,
  val dataDir: String,
  val allowInsecureHttp: Boolean,
  val analyticsMetadata: CoreAnalyticsMetadata? = null,
)
