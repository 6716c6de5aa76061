package stubs

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowConnectivityManager

/**
 * Stands in for the phone's connectivity: Robolectric's connected default network lacks
 * NET_CAPABILITY_INTERNET, which a phone on a network has, so NetworkMonitor would report it
 * unavailable. Every network it hands out reaches the internet; tests take the network away
 * through Robolectric's own shadow (no active network). Registered in robolectric.properties.
 */
@Implements(ConnectivityManager::class)
class ShadowInternetConnectivity : ShadowConnectivityManager() {
    @Implementation
    override fun getNetworkCapabilities(network: Network?): NetworkCapabilities? =
        super.getNetworkCapabilities(network)?.also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }

    companion object {
        /** Robolectric's default networks again before each test, as its own shadow does. */
        @Resetter
        @JvmStatic
        fun resetNetworks() = ShadowConnectivityManager.reset()
    }
}
