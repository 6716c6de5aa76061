package account.session

/**
 * kind decides how first and second are cast; a wrong pair throws ClassCastException. Kind 0, the
 * account host's deferred close, is built here; kinds 1 to 3 are in the pending part.
 */
class DispatchRunnable(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // A closed state skips both release and the callback.
            0 -> (first as NetworkSessionState).takeIf { !it.isClosed }
                ?.run {
                    release()
                    (second as () -> Unit).invoke()
                }
            else -> throw IllegalStateException("DispatchRunnable kind $kind is in the pending part")
        }
    }
}
