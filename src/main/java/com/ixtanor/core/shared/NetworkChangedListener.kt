/*
 * Forwards each NetworkSnapshot it receives to the client's networkChanged method.
 */
package com.ixtanor.core.shared

internal class NetworkChangedListener(
    private val receiver: NativeCoreClient,
) : (NetworkSnapshot) -> Unit {
    override fun invoke(snapshot: NetworkSnapshot) = receiver.networkChanged(snapshot)
}
