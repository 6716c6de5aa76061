/*
 * A named task whose steps depend on kind. Kinds 0 and 1 call j on the connection's z with the
 * stream id and CANCEL and then remove the id from B. Any other kind only removes the id. It
 * returns -1L in every case.
 */
package http2;

import java.io.IOException;
import java.util.List;

public final class ResetStreamTask extends U3.a_2 {
    public final Y3.q_2 connection;
    public final int streamId;
    public final int kind;

    /**
     * This constructor keeps only the name, connection and stream id, and fixes kind at 0.
     */
    public ResetStreamTask(String str, Y3.q_2 connection, int i, List list, boolean z) {
        super(str, true);
        this.kind = 0;
        this.connection = connection;
        this.streamId = i;
    }

    /**
     * kind comes from i2. For example, 2 leaves z untouched and only removes the stream from B.
     */
    public ResetStreamTask(String str, Y3.q_2 connection, int i, Object obj, int i2) {
        super(str, true);
        this.kind = i2;
        this.connection = connection;
        this.streamId = i;
    }

    @Override
    public final long a() {
        int i = this.streamId;
        Y3.q_2 connection = this.connection;
        switch (this.kind) {
            case 0:
                connection.n.getClass();
                try {
                    connection.z.j(i, Y3.c_2.CANCEL);
                    // Removal runs under the connection's lock. If j throws IOException, the
                    // removal is skipped and the error swallowed.
                    synchronized (connection) {
                        connection.B.remove(i);
                    }
                } catch (IOException e) {
                }
                break;
            case 1:
                connection.n.getClass();
                try {
                    connection.z.j(i, Y3.c_2.CANCEL);
                    synchronized (connection) {
                        connection.B.remove(i);
                    }
                } catch (IOException e2) {
                }
                break;
            default:
                connection.n.getClass();
                synchronized (connection) {
                    connection.B.remove(i);
                }
                break;
        }
        return -1L;
    }
}
