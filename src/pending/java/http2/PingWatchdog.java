/*
 * j calls e with CANCEL on the held Y3.y_2, then may pass a new U3.b_2 to owner.k.c with zero
 * delay. throwIfTimedOut throws SocketTimeoutException whenever i() returns true.
 */
package http2;

import app.ui.StringUtils;

import java.net.SocketTimeoutException;

public final class PingWatchdog extends e4.e_2 {
    public final Y3.y_2 connection;

    public PingWatchdog(Y3.y_2 routeGroup) {
        this.connection = routeGroup;
    }

    @Override
    public final void j() {
        this.connection.e(Y3.c_2.CANCEL);
        Y3.q_2 owner = this.connection.b;
        synchronized (owner) {
            long l = owner.q;
            long l2 = owner.p;
            // With q 3 and p 3, p becomes 4, r moves one second ahead and the task is scheduled.
            // With q 3 and p 4, nothing is scheduled.
            if (l < l2) {
                return;
            }
            owner.p = l2 + 1;
            owner.r = System.nanoTime() + 1000000000L;
        }
        U3.c_2 taskRunner = owner.k;
        String str = StringUtils.buildString(new StringBuilder(), owner.f, " ping");
        taskRunner.c(new U3.b_2(str, owner, 2), 0L);
    }

    public final void throwIfTimedOut() throws SocketTimeoutException {
        if (i()) {
            throw new SocketTimeoutException("timeout");
        }
    }
}
