/*
 * Builds a MapApp from the provider's snapshot source, the store and the policy. The shared
 * semaphore's permits limit how many loads run at once.
 */
package session.flow

import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import provider.WechatHandlerProvider
import store.SessionStore

class SessionLoader(
    @JvmField val api: WechatHandlerProvider,
    @JvmField val prefs: SessionStore,
    @JvmField val lock: Semaphore,
    @JvmField val policy: SessionPolicy,
) {
    // Holds a permit while the blocking read runs interruptibly.
    suspend fun fetchSession(): MapApp = lock.withPermit {
        // Cancelling the coroutine interrupts the blocking construction, and the permit is
        // released either way.
        runInterruptible {
            MapApp(api.source(), prefs, policy)
        }
    }
}
