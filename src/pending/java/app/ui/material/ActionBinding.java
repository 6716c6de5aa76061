/*
 * Pairs an o.h0_2 target with an I3.h0_2 handle; these are two different types that share the
 * simple name h0_2.
 */
package app.ui.material;

import o.h0_2;

public final class ActionBinding {
    public final h0_2 target;
    public final I3.h0_2 dispatcher;

    public ActionBinding(h0_2 actionTarget, I3.h0_2 handle) {
        this.target = actionTarget;
        this.dispatcher = handle;
    }
}
