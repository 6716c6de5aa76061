/*
 * Runnable that stamps a splash state's shownAt with the timestamp captured at construction, not
 * with the time the runnable runs.
 */
package app.trip.ui2;

import text.paragraph.SplashState;

public final class DeferredSetter implements Runnable {
    public final SplashState state;
    public final long timestamp;

    public DeferredSetter(SplashState splashState, long j) {
        this.state = splashState;
        this.timestamp = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SplashState splashState = this.state;
        // All three checks must hold, so only the first run while active and visible writes
        // shownAt, and later runs leave it unchanged.
        if (splashState.isActive() && splashState.getVisible().getValue().booleanValue() && splashState.shownAt == null) {
            splashState.shownAt = this.timestamp;
        }
    }
}
