/*
 * Runs the connection's frame reads. The first call to a must return true or an IOException is
 * raised, and later calls repeat until a returns false. In finally, the outcome codes go to the
 * connection's a and the reader goes to S3.b_2.c.
 */
package http2;

import java.io.IOException;

public final class ConnectionReader implements z3.a_2 {
    public final Y3.q_2 connection;
    public final Y3.u_2 reader;

    public ConnectionReader(Y3.q_2 connection, Y3.u_2 frameReader) {
        this.connection = connection;
        this.reader = frameReader;
    }

    @Override
    public final Object invoke() {
        Y3.c_2 errorCode = Y3.c_2.INTERNAL_ERROR;
        Y3.c_2 errorCode2 = Y3.c_2.INTERNAL_ERROR;
        IOException failure = null;
        Y3.q_2 http2Connection = this.connection;
        Y3.u_2 http2FrameReader = this.reader;
        try {
            if (!http2FrameReader.a(true, this)) {
                throw new IOException("Required SETTINGS preface not received");
            }
            while (http2FrameReader.a(false, this)) {
            }
            errorCode = Y3.c_2.NO_ERROR;
            errorCode2 = Y3.c_2.CANCEL;
        } catch (IOException e) {
            failure = e;
            errorCode = Y3.c_2.PROTOCOL_ERROR;
            errorCode2 = Y3.c_2.PROTOCOL_ERROR;
        } finally {
            // A clean end reports NO_ERROR and CANCEL. An IOException reports PROTOCOL_ERROR
            // twice, together with the exception. Any other exception keeps the INTERNAL_ERROR
            // defaults and a null failure, and still propagates.
            http2Connection.a(errorCode, errorCode2, failure);
            S3.b_2.c(http2FrameReader);
        }
        return m3.p_2.a;
    }
}
