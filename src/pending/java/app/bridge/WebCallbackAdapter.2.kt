// Pending part of app.bridge.WebCallbackAdapter (src/main/java/app/bridge/WebCallbackAdapter.kt): the handle
// of a Compose snapshot apply observer (Snapshot.registerApplyObserver's ObserverHandle), merged into this class
// by R8. It edits the Compose runtime's private observer list, which the served runtime does not expose.
package app.bridge

class WebCallbackAdapter(private val target: Any?) {
    // Removes the first registration of the wrapped observer.
    fun dispose() {
        val observer = target
        synchronized(X.o_2.b) {
            @Suppress("UNCHECKED_CAST")
            X.o_2.g = (X.o_2.g as List<Any?>) - observer
        }
    }
}
