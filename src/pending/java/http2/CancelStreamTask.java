/*
 * A named task that, when run, calls D on sink with the byte count, then j on the connection's z
 * with the stream id and CANCEL. Last, it removes the stream id from the connection's B while
 * holding the connection's lock.
 */
package http2;

import java.io.IOException;

public final class CancelStreamTask extends U3.a_2 {
    public final Y3.q_2 connection;
    public final int bytes;
    public final int streamId;
    public final e4.h_2 sink;

    public CancelStreamTask(String str, Y3.q_2 connection, int i, e4.h_2 sink, int i2, boolean z) {
        super(str, true);
        this.connection = connection;
        this.streamId = i;
        this.sink = sink;
        this.bytes = i2;
    }

    @Override
    public final long a() {
        int i = this.streamId;
        Y3.q_2 connection = this.connection;
        try {
            Y3.B_2 pushObserver = connection.n;
            e4.h_2 sink = this.sink;
            int i2 = this.bytes;
            pushObserver.getClass();
            // An IOException here skips both later steps. It is swallowed, and a() still returns
            // -1L.
            sink.D(i2);
            connection.z.j(i, Y3.c_2.CANCEL);
            synchronized (connection) {
                connection.B.remove(i);
            }
        } catch (IOException e) {
        }
        return -1L;
    }
}
