/*
 * Wraps a ReadinessState as a coroutine context element under the key y_2.d, so code running in
 * that context can look up the container by that key.
 */
package app.di;

import I3.y_2;
import I3.z_2;

import kotlin.coroutines.AbstractCoroutineContextElement;

// Coroutine context element that keeps the container; its callback does nothing.
public final class ContainerHandle
        extends AbstractCoroutineContextElement implements z_2 {

    public final ReadinessState container;

    public ContainerHandle(ReadinessState container) {
        super(y_2.d);
        this.container = container;
    }

    @Override
    public final void d() {
        // Nothing to do.
    }
}
