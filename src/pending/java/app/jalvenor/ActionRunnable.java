/*
 * Runs one action on the value held in state, chosen by kind. Kind 0 calls the stored Function1
 * with false; any other kind calls a(null) on the stored I3.h0_2 if one is present.
 */
package app.jalvenor;

import kotlin.jvm.functions.Function1;

public final class ActionRunnable implements N.G {
    public final int kind;
    public final N.b0_2 state;

    public ActionRunnable(N.b0_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final void a() {
        N.b0_2 state = this.state;
        switch (this.kind) {
            case 0:
                Function1 function1 = (Function1) state.getValue();
                Boolean bool = Boolean.FALSE;
                function1.invoke(bool);
                return;
            case 1:
                // A null value leaves nothing to call, so the action ends quietly.
                I3.h0_2 cancelHandle = (I3.h0_2) state.getValue();
                if (cancelHandle != null) {
                    cancelHandle.a(null);
                    return;
                }
                return;
            default:
                I3.h0_2 otherHandle = (I3.h0_2) state.getValue();
                if (otherHandle != null) {
                    otherHandle.a(null);
                    return;
                }
                return;
        }
    }
}
