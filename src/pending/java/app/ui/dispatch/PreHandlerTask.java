/*
 * Coroutine context element registered under the key y_2.d, whose d() does nothing; the volatile
 * _preHandler field starts out pointing at the element itself.
 */
package app.ui.dispatch;

import I3.y_2;
import I3.z_2;

import kotlin.coroutines.AbstractCoroutineContextElement;

public final class PreHandlerTask extends AbstractCoroutineContextElement implements z_2 {
    private volatile Object _preHandler;

    public PreHandlerTask() {
        super(y_2.d);
        this._preHandler = this;
    }

    @Override
    public final void d() {
    }
}
