/*
 * Tracks the device's default network through ConnectivityManager and turns its callbacks into
 * NetworkSnapshot values, each with an epoch one higher than the last. start registers the
 * callback once, seeds state from the active network, and stores a listener; close unregisters and
 * stops further publishing. All mutable fields share one lock, so callbacks, start and close run
 * one at a time, and the listener runs while that lock is held.
 */
package com.ixtanor.core.shared

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NetworkMonitor(context: Context) : AutoCloseable {
    /**
     * May be null; then start only records the listener, and the snapshot stays at epoch 0
     * UNKNOWN.
     */
    private val connectivity = context.applicationContext.getSystemService(ConnectivityManager::class.java)
    private val lock = Any()

    private var started = false
    private var closed = false
    private var listener: ((NetworkSnapshot) -> Unit)? = null
    private var currentNetwork: Network? = null
    /**
     * Set by onAvailable and consumed by the next onCapabilitiesChanged, forcing a new epoch for a
     * new network even if its state matches.
     */
    private var changedNetwork = false
    /**
     * Bitmask of wifi 1 and cellular 2, so a network on both transports gives 3.
     */
    private var transports = 0
    private var validated = false
    /**
     * Epoch 0 means nothing has been published yet.
     */
    private val mutableSnapshots: MutableStateFlow<NetworkSnapshot> =
        MutableStateFlow(NetworkSnapshot(0L, NetworkState.UNKNOWN))
    val snapshots: StateFlow<NetworkSnapshot> = mutableSnapshots.asStateFlow()

    fun start(onChanged: (NetworkSnapshot) -> Unit) {
        synchronized(lock) {
            // A repeated start keeps the first listener, and a closed monitor cannot be started
            // again.
            if (closed || started) return

            listener = onChanged
            // Callbacks fired right after registration block on the held lock, so the seeding
            // below runs first; a later onAvailable for the same network is then ignored.
            connectivity?.registerDefaultNetworkCallback(callback)
            started = true

            if (mutableSnapshots.value.epoch == 0L && currentNetwork == null) {
                if (connectivity != null) {
                    val active = connectivity.activeNetwork
                    if (active == null) {
                        publish(NetworkState.UNAVAILABLE)
                    } else {
                        // Feeds the callback directly under the reentrant lock. For example, an
                        // active wifi network with internet publishes epoch 1 AVAILABLE with
                        // transports 1.
                        callback.onAvailable(active)
                        connectivity.getNetworkCapabilities(active)?.let {
                            callback.onCapabilitiesChanged(active, it)
                        }
                    }
                }
            }
        }
    }

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            synchronized(lock) {
                // A repeated onAvailable for the current network must not force a new epoch.
                if (closed || network == currentNetwork) return
                currentNetwork = network
                changedNetwork = true
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities,
        ) {
            synchronized(lock) {
                // Capabilities of any network other than the current one are dropped.
                if (closed || network != currentNetwork) return
                val state =
                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        NetworkState.AVAILABLE
                    } else {
                        NetworkState.UNAVAILABLE
                    }
                val nextTransports =
                    (if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) 2 else 0) or
                        (if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) 1 else 0)
                val nextValidated = capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                )
                // A new epoch is published when the network changed, its transports or state
                // changed, or it has just become validated.
                val epochTrigger = changedNetwork ||
                    nextTransports != transports ||
                    state != mutableSnapshots.value.state ||
                    (nextValidated && !validated)
                // Updated even when no epoch is published, so losing validation publishes nothing
                // but regaining it later does.
                validated = nextValidated
                if (epochTrigger) {
                    changedNetwork = false
                    transports = nextTransports
                    publish(state)
                }
            }
        }

        override fun onLost(network: Network) {
            synchronized(lock) {
                // Losing a network that is not the current one changes nothing.
                if (!closed && network == currentNetwork) {
                    currentNetwork = null
                    changedNetwork = false
                    transports = 0
                    validated = false
                    publish(NetworkState.UNAVAILABLE)
                }
            }
        }

        override fun onUnavailable() {
            synchronized(lock) {
                // Skips publishing when the state is already UNAVAILABLE, so no duplicate epoch
                // appears.
                if (!closed && mutableSnapshots.value.state != NetworkState.UNAVAILABLE) {
                    currentNetwork = null
                    changedNetwork = false
                    transports = 0
                    validated = false
                    publish(NetworkState.UNAVAILABLE)
                }
            }
        }
    }

    private fun publish(state: NetworkState) {
        val snapshot = NetworkSnapshot(epoch = mutableSnapshots.value.epoch + 1, state = state)
        // The listener sees each snapshot before flow collectors do; after close the listener is
        // null and is skipped.
        listener?.invoke(snapshot)
        mutableSnapshots.value = snapshot
    }

    override fun close() {
        synchronized(lock) {
            if (closed) return
            closed = true
            listener = null
            // Unregistering a callback that was never registered throws IllegalArgumentException,
            // hence the started check.
            if (started) connectivity?.unregisterNetworkCallback(callback)
            started = false
        }
    }
}

/**
 * Defaults to null, so readers must handle a composition that provides no flow.
 */
val LocalNetworkSnapshots = staticCompositionLocalOf<StateFlow<NetworkSnapshot>?> { null }
