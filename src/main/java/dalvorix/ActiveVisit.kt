package dalvorix

import kotlinx.coroutines.CancellableContinuation

/** A WeChat auth request waiting for its response: its transaction id, state and generation. */
class ActiveVisit(
    val id: String,
    val nonce: String,
    val generation: Long,
    val continuation: CancellableContinuation<*>,
)
