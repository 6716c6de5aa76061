/*
 * Builds a NativeCoreClient wired as the app wires it: an OkHttp transport and a secure session
 * store, both reporting through one CoreHandle. The handle's pointer is set to the client's core
 * right after construction, so both reporters reach the core just made. The config fixes the
 * origins, a data directory under filesDir and analytics metadata.
 */
package app.trip.ui2

import android.content.Context
import com.ixtanor.core.shared.AndroidPlatformBridge
import com.ixtanor.core.shared.CoreAnalyticsMetadata
import com.ixtanor.core.shared.CoreConfig
import com.ixtanor.core.shared.CoreHandle
import com.ixtanor.core.shared.JniHttpReporter
import com.ixtanor.core.shared.JniSecureReporter
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.OkHttpTransport
import com.ixtanor.core.shared.SecureSessionStore
import java.io.File

/** The core client over the native-core stand-in (stubs/ShadowNativeCore), built as the Hilt graph builds it. */
internal fun standInClient(context: Context): NativeCoreClient {
    // Created if missing; clients built from one context share this directory and the
    // "xingpu_session" store, which is how a separately built client sees the same data.
    val cacheRoot = File(context.filesDir, "xingpu").also { it.mkdirs() }
    val coreHandle = CoreHandle()
    val transport = OkHttpTransport(JniHttpReporter(coreHandle))
    val sessionStore = SecureSessionStore(context, JniSecureReporter(coreHandle), "xingpu_session")
    return NativeCoreClient(
        config = CoreConfig(
            environmentId = "prod",
            apiOrigin = "https://www.service.example",
            shareOrigin = "https://www.service.example",
            accountWebOrigin = "https://www.service.example",
            dataDir = cacheRoot.absolutePath,
            allowInsecureHttp = false,
            analyticsMetadata = CoreAnalyticsMetadata(appVersion = "1.0.8", locale = "zh"),
        ),
        bridge = AndroidPlatformBridge(transport, sessionStore),
        networkMonitor = NetworkMonitor(context),
    ).also { coreHandle.ptr.set(it.core) }
}
