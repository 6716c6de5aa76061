/*
 * Checks a TLS hostname with the base client's own verifier when mode is 0, and with
 * OkHttpTransport.verifyHostname for any other mode.
 */
package app.update

import com.ixtanor.core.shared.OkHttpTransport
import okhttp3.OkHttpClient
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

class DelegatingHostnameVerifier(private val base: OkHttpClient, private val mode: Int) : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean = when (mode) {
        0 -> base.hostnameVerifier.verify(hostname, session)
        else -> OkHttpTransport.verifyHostname(base, hostname, session)
    }
}
