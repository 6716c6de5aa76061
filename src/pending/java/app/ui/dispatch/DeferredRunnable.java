/*
 * One Runnable type serving three jobs, chosen by kind, which each constructor fixes. Kind 0 hands
 * the host to a k_2 via C. Kind 1 drains a task queue. Any other kind calls z_2.g on a view and
 * then starts an animator. In queue mode, first holds the next task to run and is replaced by each
 * polled task, so the same object can be handed back to the scheduler mid-drain.
 */
package app.ui.dispatch;

import app.auth.challenge.Dispatcher;

import I3.F;
import I3.k_2;
import I3.x_2;

import N3.h_2;

import android.animation.ValueAnimator;
import android.view.View;

import i1.D_2;
import i1.z_2;

import kotlin.coroutines.EmptyCoroutineContext;

public final class DeferredRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    /**
     * Left non-final because queue mode overwrites it with each polled task.
     */
    public Object first;
    public final Object second;

    public DeferredRunnable(k_2 continuation, HandlerHost host) {
        this.kind = 0;
        this.first = continuation;
        this.second = host;
    }

    public DeferredRunnable(h_2 queue, Runnable initialTask) {
        this.kind = 1;
        this.first = initialTask;
        this.second = queue;
    }

    public DeferredRunnable(View view, D_2 spec, Dispatcher dispatcher, ValueAnimator animator) {
        this.kind = 2;
        this.first = view;
        this.second = animator;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((k_2) this.first).C((HandlerHost) this.second);
                return;
            case 1:
                int processed = 0;
                h_2 taskQueue;
                x_2 scheduler;
                // Runs queued tasks, handing back to the scheduler after every 16 when it asks for it.
                while (true) {
                    try {
                        ((Runnable) this.first).run();
                    } catch (Throwable th) {
                        F.n(th, EmptyCoroutineContext.INSTANCE);
                    }
                    taskQueue = (h_2) this.second;
                    // K() returns the next queued task; null means the queue is empty and ends
                    // this run.
                    Runnable poll = taskQueue.K();
                    if (poll == null) {
                        return;
                    }
                    this.first = poll;
                    int i = processed + 1;
                    // Example: after the 16th task runs, i reaches 16. From then on every further
                    // task first asks scheduler.I(), and a true answer breaks out with the polled
                    // task already stored in first.
                    if (i < 16) {
                        processed = i;
                    } else {
                        scheduler = taskQueue.f;
                        if (scheduler.I()) {
                            break;
                        }
                        processed = i;
                    }
                }
                // The polled but not yet run task stays in first, and this same runnable goes back
                // to the scheduler through G.
                scheduler.G(taskQueue, this);
                return;
            default:
                // z_2.g is called on the view before the animator starts.
                z_2.g((View) this.first);
                ((ValueAnimator) this.second).start();
                return;
        }
    }
}
