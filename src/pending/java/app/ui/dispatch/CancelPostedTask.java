/*
 * Cancellation handle whose a() removes the stored task from the host's Handler. Removing a task
 * that already ran, or was never posted, does nothing.
 */
package app.ui.dispatch;

import I3.F0_2;
import I3.O_2;

public final class CancelPostedTask implements O_2 {
    public final HandlerHost host;
    public final F0_2 task;

    public CancelPostedTask(HandlerHost host, F0_2 task) {
        this.host = host;
        this.task = task;
    }

    @Override
    public final void a() {
        host.handler.removeCallbacks(task);
    }
}
