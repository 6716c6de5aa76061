/*
 * Callback for Coil Compose painter states that sets a loading flag. Kind 0 expects a success and
 * clears the flag. Any other kind expects an error and sets the flag to whether the failure counts
 * as transient. The optional onDone runs in both branches after the flag is written.
 */
package app.elnotra

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import coil.compose.AsyncImagePainter.State.Error as ErrorState
import coil.compose.AsyncImagePainter.State.Success as SuccessState
import coil.network.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException

/**
 * Updates [isLoading] when an image request finishes, then calls [onDone]. Kind 0 handles a
 * successful load; any other kind handles a failed one and keeps the placeholder for transient
 * network or server errors.
 */
class TransientErrorCheck(
    private val onDone: (() -> Unit)?,
    private val isLoading: MutableState<Boolean>,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // The cast serves only as a type check: any state other than a success throws
                // ClassCastException.
                result as SuccessState
                isLoading.value = false
                onDone?.invoke()
            }
            else -> {
                val errorState = result as ErrorState
                val throwable = errorState.result.throwable
                // CoreException counts as transient when offline or timed out, or when a temporary
                // server error carries status 502, 503 or 504; SERVER_TEMPORARY with 500, for
                // example, gives false. SSL and cancellation failures never count. Interrupted-IO
                // failures, which include socket timeouts, and DNS, connect, route and socket
                // failures always count.
                val shouldShowPlaceholder = when (throwable) {
                    is CoreException -> throwable.category in
                        setOf(CoreErrorCategory.OFFLINE, CoreErrorCategory.TIMEOUT) ||
                        (throwable.category == CoreErrorCategory.SERVER_TEMPORARY &&
                            throwable.httpStatus in setOf(502, 503, 504))
                    is HttpException -> throwable.response.code in setOf(502, 503, 504)
                    is CancellationException, is SSLException -> false
                    is InterruptedIOException,
                    is UnknownHostException,
                    is ConnectException,
                    is NoRouteToHostException,
                    is SocketException,
                    -> true
                    else -> false
                }
                isLoading.value = shouldShowPlaceholder
                onDone?.invoke()
            }
        }
    }
}
