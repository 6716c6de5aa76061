/*
 * When run, calls i on the connection's z with the stream id, the second int and true. Unlike
 * CancelStreamTask, it hands an IOException to the connection's b instead of dropping it.
 */
package http2;

import java.io.IOException;

public final class PingAckTask extends U3.a_2 {
    public final Y3.q_2 connection;
    public final int streamId;
    public final int increment;

    public PingAckTask(String str, Y3.q_2 connection, int i, int i2) {
        super(str, true);
        this.connection = connection;
        this.streamId = i;
        this.increment = i2;
    }

    @Override
    public final long a() {
        int i = this.streamId;
        int i2 = this.increment;
        Y3.q_2 connection = this.connection;
        try {
            connection.z.i(i, i2, true);
        } catch (IOException e) {
            connection.b(e);
        }
        return -1L;
    }
}
