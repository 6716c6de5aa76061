/*
 * Holds the address, proxy and socket address of one connection path. Equality and hashing use all
 * three fields, while toString shows only the socket address.
 */
package app.net

import java.net.InetSocketAddress
import java.net.Proxy

class Route(
    @JvmField
    val address: Address,
    @JvmField
    val proxy: Proxy,
    @JvmField
    val socketAddress: InetSocketAddress,
) {
    override fun equals(other: Any?): Boolean = other is Route && other.address == address && other.proxy == proxy && other.socketAddress == socketAddress

    override fun hashCode(): Int {
        // The hash starts at 17, uses 31 as the multiplier, and mixes the fields in the same order
        // that equals compares them.
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun toString(): String = "Route{$socketAddress}"
}
