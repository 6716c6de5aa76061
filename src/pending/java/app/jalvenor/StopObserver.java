/*
 * Lifecycle observer that resets a VoiceRecorderController when its owner stops. Whatever the
 * index, ON_STOP triggers reset and every other event is ignored.
 */
package app.jalvenor;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StopObserver implements LifecycleEventObserver {

    public final int index;

    public final VoiceRecorderController target;

    /**
     * The constructor takes the controller first and the index second.
     */
    public StopObserver(VoiceRecorderController voiceRecorderController, int i) {
        this.index = i;
        this.target = voiceRecorderController;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Case 0 and default both reset only on ON_STOP, so every index value gives the same
        // result.
        switch (this.index) {
            case 0:
                if (event == Lifecycle.Event.ON_STOP) {
                    this.target.reset();
                    break;
                }
                break;
            default:
                if (event == Lifecycle.Event.ON_STOP) {
                    this.target.reset();
                    break;
                }
                break;
        }
    }
}
