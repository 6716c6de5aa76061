/*
 * Checks each terminal result with sessionInvalidatedBy for its fixed kind, then calls
 * client.invalidateSession when the check is true.
 */
package com.ixtanor.core.shared

internal class SessionInvalidationHandler(
    private val kind: Int,
    private val client: NativeCoreClient,
) : (NativeResult) -> Unit {
    override fun invoke(result: NativeResult) {
        if (sessionInvalidatedBy(kind, result)) client.invalidateSession()
    }
}
