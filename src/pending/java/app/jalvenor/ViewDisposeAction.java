/*
 * Compose dispose action that undoes a recording screen's setup: it detaches a StopObserver from
 * the lifecycle, clears a MutableState after handing its current value to a(null), and resets the
 * VoiceRecorderController. kind picks a branch, but both branches do the same steps in the same
 * order.
 */
package app.jalvenor;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public final class ViewDisposeAction implements DisposableEffectResult {

    public final int kind;

    public final Lifecycle lifecycleOwner;

    /**
     * Must be a StopObserver, because dispose casts it and throws ClassCastException otherwise.
     */
    public final LifecycleEventObserver observer;

    public final VoiceRecorderController target;

    public final MutableState stateHolder;

    public ViewDisposeAction(Lifecycle lifecycle, LifecycleEventObserver observer, VoiceRecorderController voiceRecorderController, MutableState mutableState, int i) {
        this.kind = i;
        this.lifecycleOwner = lifecycle;
        this.observer = observer;
        this.target = voiceRecorderController;
        this.stateHolder = mutableState;
    }

    @Override
    public final void dispose() {
        switch (this.kind) {
            case 0:
                // The observer is removed first, so a later ON_STOP no longer calls reset on the
                // target.
                this.lifecycleOwner.removeObserver((StopObserver) this.observer);
                MutableState mutableState = this.stateHolder;
                I3.p_2 job = (I3.p_2) mutableState.getValue();
                // With an empty state the call is skipped, and the state is still set to null.
                if (job != null) {
                    ((I3.r0_2) job).a(null);
                }
                // Cleared so that a later read finds no value.
                mutableState.setValue(null);
                // Reset runs last, after the observer is gone and the state is cleared.
                this.target.reset();
                return;
            default:
                this.lifecycleOwner.removeObserver((StopObserver) this.observer);
                MutableState mutableState2 = this.stateHolder;
                I3.p_2 job2 = (I3.p_2) mutableState2.getValue();
                if (job2 != null) {
                    ((I3.r0_2) job2).a(null);
                }
                mutableState2.setValue(null);
                this.target.reset();
                return;
        }
    }
}
