/*
 * Error categories carry fixed integer codes 1 through 18, and from maps an integer code back to
 * its category.
 */
package com.ixtanor.core.shared

enum class CoreErrorCategory(public val code: Int) {
  OFFLINE(1),
  TIMEOUT(2),
  TLS(3),
  SERVER_TEMPORARY(4),
  AUTH_NEEDS_LOGIN(5),
  AUTH_TEMPORARILY_UNAVAILABLE(6),
  CREDENTIAL_STORAGE_FAILURE(7),
  VALIDATION(8),
  FORBIDDEN_WRITE(9),
  READ_DENIED(10),
  NOT_FOUND_OR_GONE(11),
  CONFLICT(12),
  NEEDS_NETWORK(13),
  STORAGE(14),
  STALE_GENERATION(15),
  UNSUPPORTED(16),
  PARSE(17),
  INTERNAL(18),
  ;

  companion object {
    fun from(code: Int): CoreErrorCategory {
      // Any code outside 1..18, such as 0 or 99, falls back to INTERNAL instead of failing.
      return entries.firstOrNull { it.code == code } ?: INTERNAL
    }
  }
}
