package stubs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in core, secure-store side (stands in for what libxingpu_jni asks of the app's secure
 * store through NativeCore.PlatformBridge): it asks the bridge for the stored session when it
 * restores one (AUTH_RESTORE) and clears it at logout (AUTH_LOGOUT); the app's SecureSessionStore
 * answers through nativeSecureComplete, and the stand-in logs each answer through the bridge. The
 * stand-in's own record of the session stays session.json, so an unavailable store (Robolectric
 * has no Android key store) changes no answer.
 */
internal const val SECURE_SESSION_KEY = "session"

private val secureRequests = ConcurrentHashMap<Long, String>()
private val nextSecureRequest = AtomicLong(1)

internal fun StandInCore.secureLoadSession() {
    val bridge = bridge ?: return
    val id = nextSecureRequest.getAndIncrement().also { secureRequests[it] = "load" }
    bridge.secureLoad(id, SECURE_SESSION_KEY)
}

internal fun StandInCore.secureClearSession() {
    val bridge = bridge ?: return
    val id = nextSecureRequest.getAndIncrement().also { secureRequests[it] = "clear" }
    bridge.secureClear(id, SECURE_SESSION_KEY)
}

/** Status as SecureSessionStore reports it: 0 ok, 1 not found (or no store), 2 error. */
internal fun StandInCore.secureAnswered(requestId: Long, status: Int) {
    val op = secureRequests.remove(requestId) ?: return
    bridge?.log(0, "secure $op $SECURE_SESSION_KEY: status $status")
}
