/*
 * When run, calls k on the connection's z with the increment first and the stream id second. Any
 * IOException goes to the connection's b, and -1L is returned either way.
 */
package http2;

import java.io.IOException;

public final class WindowUpdateTask extends U3.a_2 {
    public final Y3.q_2 connection;
    public final long increment;
    public final int streamId;

    public WindowUpdateTask(String str, Y3.q_2 connection, int i, long j) {
        super(str, true);
        this.connection = connection;
        this.streamId = i;
        this.increment = j;
    }

    @Override
    public final long a() {
        long j = this.increment;
        int i = this.streamId;
        Y3.q_2 connection = this.connection;
        try {
            connection.z.k(j, i);
        } catch (IOException e) {
            connection.b(e);
        }
        return -1L;
    }
}
